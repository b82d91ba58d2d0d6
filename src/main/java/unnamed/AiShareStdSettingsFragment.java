/*
 * Shows the blog privacy settings for the user's standard account and saves them. It works the
 * same way as the pro screen but uses the standard SIP id and offers three choices instead of two.
 * On view creation it wires the social-networks button, then fetches the current Privacy. The
 * spinners and the save listener are set up only when that fetch succeeds. Saving maps the
 * selected labels back to codes, posts an updated Privacy, and finishes the activity on success,
 * while errors are only logged.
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

public class AiShareStdSettingsFragment extends RoboFragment{
    public static final String TAG = AiShareStdSettingsFragment.class.getSimpleName();
    @InjectView(R.id.social_networks_btn) private Button socialNetworksButton;
    @InjectView(R.id.blog_read_privacy_spinner) Spinner readPrivacySpinner;
    @InjectView(R.id.blog_comment_privacy_spinner) Spinner commentPrivacySpinner;
    @InjectView(R.id.blog_wall_privacy_spinner) Spinner wallPrivacySpinner;
    @InjectView(R.id.save_btn) Button saveButton;
    @Inject private UserService userService;
    @Inject UserInfoWebService userInfoWebService;

    public static AiShareStdSettingsFragment newInstance() {
        return new AiShareStdSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ai_share_std_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // RoboFragment injects the @InjectView fields during super.onViewCreated, so every
        // listener and spinner call must come after it.
        super.onViewCreated(view, savedInstanceState);

        // social networks button
        socialNetworksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SyncSettingsActivity.class);
                startActivity(intent);
            }
        });

        // This sipId is used both to read and to update, which keeps the save tied to the same
        // standard account.
        final String sipId = userService.getStandardSipId();
        userInfoWebService.getPrivacySettings(sipId, new Response.Listener<Privacy>() {
            @Override
            public void onResponse(final Privacy privacy) {
                // The callback can fire after the fragment was removed; then getString and
                // getActivity are unusable, so nothing is drawn.
                if (!isAdded()) {
                    return;
                }

                // The standard account uses codes 11, 12 and 13, which adds a friends-only level.
                // With the default HashMap these small Integer keys fall into buckets 11, 12 and
                // 13, so they usually iterate in that order, but HashMap makes no such promise.
                final Map<Integer, String> map = new HashMap<Integer, String>();
                map.put(11, getString(R.string.everyone));
                map.put(12, getString(R.string.friends_only));
                map.put(13, getString(R.string.only_me));
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>(map.values()));
                readPrivacySpinner.setAdapter(adapter);
                // For example, a stored value of 12 resolves to the friends-only label and selects
                // that label's index; a code missing from the map yields getPosition(null), which
                // is -1.
                readPrivacySpinner.setSelection(adapter.getPosition(map.get(privacy.getSeeMyFuturePosts())));

                // Separate adapters hold identical lists from map.values(), so each spinner's
                // indices match the others.
                final ArrayAdapter<String> commentAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>(map.values()));
                commentPrivacySpinner.setAdapter(commentAdapter);
                commentPrivacySpinner.setSelection(commentAdapter.getPosition(map.get(privacy.getCommentMyPosts())));

                final ArrayAdapter<String> wallAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>(map.values()));
                wallPrivacySpinner.setAdapter(wallAdapter);
                wallPrivacySpinner.setSelection(wallAdapter.getPosition(map.get(privacy.getWriteInMyBlog())));

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The label shown in each spinner is handed, with the map, to
                        // CommonUtils.findKeyByValue, and the returned object is cast to Integer
                        // to form the code that is sent.
                        Integer seeMyFuturePost = (Integer) CommonUtils.findKeyByValue(map, (String) readPrivacySpinner.getSelectedItem());
                        Integer commentMyPosts = (Integer) CommonUtils.findKeyByValue(map, (String) commentPrivacySpinner.getSelectedItem());
                        Integer writeInMyBlog = (Integer) CommonUtils.findKeyByValue(map, (String) wallPrivacySpinner.getSelectedItem());

                        // The first two values come from the fetched Privacy as they were, so this
                        // screen changes only what others may read, comment on and write on the
                        // wall.
                        Privacy updatedPrivacy = new Privacy(privacy.getContactMe(), privacy.getSeeMyContacts(), seeMyFuturePost, commentMyPosts, writeInMyBlog);
                        userInfoWebService.updatePrivacySettings(sipId, updatedPrivacy, new Response.Listener<Object>() {
                            @Override
                            public void onResponse(Object response) {
                                // Checked again because the update response is asynchronous too;
                                // finish is reached only on success, so an error leaves the screen
                                // open.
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
