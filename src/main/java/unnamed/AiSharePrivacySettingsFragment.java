/*
 * Shows the blog privacy settings for the user's pro account and writes changes back to the
 * server. When the view is created, it wires a button that opens SyncSettingsActivity, then asks
 * UserInfoWebService for the current Privacy of the pro SIP id. The three spinners are filled, and
 * the save button gets its listener, only inside that fetch's success callback, so until the fetch
 * succeeds a tap on save does nothing. Saving turns each selected label back into its numeric code
 * and sends a new Privacy for the same SIP id. The host activity finishes on success, and both
 * failure paths only log.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.rest.entity.Privacy;
import com.lorrevex.aisteps.ui.blog.SyncSettingsActivity;
import com.lorrevex.aisteps.user.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class AiSharePrivacySettingsFragment extends RoboFragment {
    /**
     * Used as the log tag in both error listeners below.
     */
    public static final String TAG = AiSharePrivacySettingsFragment.class.getSimpleName();
    @InjectView(R.id.social_networks_btn) private Button socialNetworksButton;
    @InjectView(R.id.blog_read_privacy_spinner) Spinner readPrivacySpinner;
    @InjectView(R.id.blog_comment_privacy_spinner) Spinner commentPrivacySpinner;
    @InjectView(R.id.blog_wall_privacy_spinner) Spinner wallPrivacySpinner;
    @InjectView(R.id.save_btn) Button saveButton;
    @Inject private UserService userService;
    @Inject UserInfoWebService userInfoWebService;

    public static AiSharePrivacySettingsFragment newInstance() {
        return new AiSharePrivacySettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ai_share_pro_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super must run first, because RoboFragment fills the @InjectView fields there and they
        // are still null before this call.
        super.onViewCreated(view, savedInstanceState);

        // social networks button
        socialNetworksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SyncSettingsActivity.class);
                startActivity(intent);
            }
        });

        // The same sipId is captured by the fetch and by the later update, so the save always
        // writes to the account that was read.
        final String sipId = userService.getProSipId();
        userInfoWebService.getPrivacySettings(sipId, new Response.Listener<Privacy>() {
            @Override
            public void onResponse(final Privacy privacy) {
                // The response arrives asynchronously; if the fragment was detached in the
                // meantime, getString and getActivity cannot be used, so the result is dropped.
                if (!isAdded()) {
                    return;
                }

                // Codes 21 and 22 are the only two choices offered here. The spinner order follows
                // the HashMap's iteration order, which HashMap does not promise, so selections are
                // always matched by label and never by index.
                final Map<Integer, String> map = new HashMap<Integer, String>();
                map.put(21, getString(R.string.everyone));
                map.put(22, getString(R.string.only_me));
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>(map.values()));
                readPrivacySpinner.setAdapter(adapter);
                // Stored code → label → adapter position; a stored code that is not in the map
                // gives a null label, and getPosition then returns -1.
                readPrivacySpinner.setSelection(adapter.getPosition(map.get(privacy.getSeeMyFuturePosts())));

                // Each spinner gets its own adapter over an identical list built from the same
                // map, so one label sits at the same position in all three.
                final ArrayAdapter<String> commentAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>(map.values()));
                commentPrivacySpinner.setAdapter(commentAdapter);
                commentPrivacySpinner.setSelection(commentAdapter.getPosition(map.get(privacy.getCommentMyPosts())));

                final ArrayAdapter<String> wallAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>(map.values()));
                wallPrivacySpinner.setAdapter(wallAdapter);
                wallPrivacySpinner.setSelection(wallAdapter.getPosition(map.get(privacy.getWriteInMyBlog())));

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each selected label is passed with the map to
                        // CommonUtils.findKeyByValue, and the result, cast to Integer, is sent as
                        // the code; for example, picking the only-me label is meant to send 22.
                        Integer seeMyFuturePost = (Integer) CommonUtils.findKeyByValue(map, (String) readPrivacySpinner.getSelectedItem());
                        Integer commentMyPosts = (Integer) CommonUtils.findKeyByValue(map, (String) commentPrivacySpinner.getSelectedItem());
                        Integer writeInMyBlog = (Integer) CommonUtils.findKeyByValue(map, (String) wallPrivacySpinner.getSelectedItem());

                        // The contact and contact-list values are copied unchanged from the
                        // fetched Privacy, so saving from this screen alters only the three blog
                        // fields.
                        Privacy updatedPrivacy = new Privacy(privacy.getContactMe(), privacy.getSeeMyContacts(), seeMyFuturePost, commentMyPosts, writeInMyBlog);
                        userInfoWebService.updatePrivacySettings(sipId, updatedPrivacy, new Response.Listener<Object>() {
                            @Override
                            public void onResponse(Object response) {
                                // The update also completes asynchronously, so attachment is
                                // checked again; the screen closes only after the server accepts
                                // the change.
                                if (!isAdded()) {
                                    return;
                                }

                                getActivity().finish();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                AppLog.log(TAG, "error", volleyError);
                            }
                        });
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppLog.log(TAG, "error", volleyError);
            }
        });
    }
}
