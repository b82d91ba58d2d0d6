/*
 * Shows two contact-related privacy settings for the pro account, one read through getContactMe
 * and one through getSeeMyContacts, and saves them. On view creation it fetches the Privacy for
 * the pro SIP id. The success callback fills both spinners from one code-to-label map and only
 * then attaches the save listener. Saving converts the chosen labels to codes, posts an updated
 * Privacy, and finishes the activity once the server accepts it; failures are only logged.
 */
package unnamed;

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
import com.lorrevex.aisteps.user.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class ProfilePrivacySettingsFragment extends RoboFragment {
    public static final String TAG = ProfilePrivacySettingsFragment.class.getSimpleName();

    @InjectView(R.id.contact_privacy_spinner) Spinner contactPrivacySpinner;
    @InjectView(R.id.contact_contactlist_privacy_spinner) Spinner contactListPrivacySpinner;
    @InjectView(R.id.save_btn) Button saveButton;

    @Inject UserInfoWebService userInfoWebService;

    @Inject private UserService userService;


    public static ProfilePrivacySettingsFragment newInstance() {
        return new ProfilePrivacySettingsFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_pro_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // RoboFragment sets the injected view fields in super.onViewCreated, so it must run before
        // the spinners are touched.
        super.onViewCreated(view, savedInstanceState);

        // Captured once so that the fetch and the update always target the same pro account.
        final String sipId = userService.getProSipId();
        //contact me
        userInfoWebService.getPrivacySettings(sipId, new Response.Listener<Privacy>() {
            @Override
            public void onResponse(final Privacy privacy) {
                // The fetch finishes asynchronously; if the fragment has been detached, getString
                // and getActivity cannot be used, so the response is ignored.
                if (!isAdded()) {
                    return;
                }

                // The pro account offers two levels, 21 and 22; labels are matched by text, so the
                // order of the HashMap's values does not affect which code is chosen.
                final Map<Integer, String> map = new HashMap<Integer, String>();
                map.put(21, getString(R.string.everyone));
                map.put(22, getString(R.string.only_me));
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>(map.values()));
                contactPrivacySpinner.setAdapter(adapter);
                // Stored code → label → index; a code not in the map gives a null label, and
                // getPosition returns -1.
                contactPrivacySpinner.setSelection(adapter.getPosition(map.get(privacy.getContactMe())));

                final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>(map.values()));
                contactListPrivacySpinner.setAdapter(listAdapter);
                // The position is looked up in the first adapter, which is built from the same map
                // values in the same order as listAdapter, so the index also holds for this
                // spinner.
                contactListPrivacySpinner.setSelection(adapter.getPosition(map.get(privacy.getSeeMyContacts())));

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each selected label is passed with the map to
                        // CommonUtils.findKeyByValue, and the result, cast to Integer, becomes the
                        // code to send; for example, the everyone label corresponds to 21.
                        Integer contactMe = (Integer) CommonUtils.findKeyByValue(map, (String) contactPrivacySpinner.getSelectedItem());
                        Integer seeMyContact = (Integer) CommonUtils.findKeyByValue(map, (String) contactListPrivacySpinner.getSelectedItem());

                        // The three blog fields are copied from the fetched Privacy unchanged, so
                        // this screen edits only the two contact values.
                        Privacy updatedPrivacy = new Privacy(contactMe, seeMyContact, privacy.getSeeMyFuturePosts(), privacy.getCommentMyPosts(), privacy.getWriteInMyBlog());
                        userInfoWebService.updatePrivacySettings(sipId, updatedPrivacy, new Response.Listener<Object>() {
                            @Override
                            public void onResponse(Object response) {
                                // Checked again because the update response can arrive after the
                                // fragment has gone; on success the settings activity is closed.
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
