/*
 * Shows and saves two of the user's privacy settings. When the view is created, it wires the
 * blocked-contacts button and then requests the current Privacy for the user's standard SIP id.
 * The two spinners are filled and the save button gets its listener only when that reply arrives.
 * Save sends a new Privacy with the two chosen values and the other three taken from the fetched
 * object, then closes the activity on success. Network errors on either call are only logged.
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
import com.lorrevex.aisteps.ui.contacts.BlockedContactsActivity;
import com.lorrevex.aisteps.user.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class PrivacySettingsFragment extends RoboFragment {

    public static final String TAG = PrivacySettingsFragment.class.getSimpleName();
    @InjectView(R.id.contact_privacy_spinner) Spinner contactPrivacySpinner;
    @InjectView(R.id.contact_contactlist_privacy_spinner) Spinner contactListPrivacySpinner;
    @InjectView(R.id.blocked_contacts_btn) private Button blockedContactsButton;
    @Inject private UserService userService;
    @InjectView(R.id.save_btn) Button saveButton;
    @Inject UserInfoWebService userInfoWebService;
    public static PrivacySettingsFragment newInstance() {
        return new PrivacySettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_std_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // RoboFragment fills the @InjectView fields during super.onViewCreated, so the buttons and
        // spinners below must not be used before this call.
        super.onViewCreated(view, savedInstanceState);
        blockedContactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), BlockedContactsActivity.class);
                startActivity(i);
            }
        });

        // Kept final because both callbacks capture it, so the update goes to the same id the
        // settings were read from.
        final String sipId = userService.getStandardSipId();

        userInfoWebService.getPrivacySettings(sipId, new Response.Listener<Privacy>() {
            @Override
            public void onResponse(final Privacy privacy) {
                // The reply can arrive after the fragment is detached, and getString and
                // getActivity need an attached fragment, so nothing is built in that case.
                if (PrivacySettingsFragment.this.isAdded()) {
                    // The map ties each server code to a label, for example 12 to the friends-only
                    // text. The save handler uses the same map to turn the chosen label back into
                    // its code, so the three labels must differ.
                    final Map<Integer, String> map = new HashMap<>();
                    map.put(11, getString(R.string.everyone));
                    map.put(12, getString(R.string.friends_only));
                    map.put(13, getString(R.string.only_me));

                    // The items come from map.values(), whose order HashMap does not define, so
                    // each spinner is positioned by looking up a label rather than by code.
                    ArrayAdapter<String> contactPrivacyAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                            new ArrayList<>(map.values()));

                    contactPrivacySpinner.setAdapter(contactPrivacyAdapter);
                    // A code missing from the map makes map.get return null, and getPosition then
                    // returns -1.
                    contactPrivacySpinner.setSelection(contactPrivacyAdapter.getPosition(map.get (privacy.getContactMe())));
                    final ArrayAdapter<String> contactListPrivacyAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                            new ArrayList<>(map.values()));

                    contactListPrivacySpinner.setAdapter(contactListPrivacyAdapter);
                    contactListPrivacySpinner.setSelection(contactPrivacyAdapter.getPosition(map.get(privacy.getSeeMyContacts())));
                    saveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The labels are read when save is pressed, so the codes sent are
                            // whatever the spinners show at that moment.
                            String key = (String) contactPrivacySpinner.getSelectedItem();
                            final Integer contactPrivacyKey = (Integer) CommonUtils.findKeyByValue(map, key);
                            key = (String) contactListPrivacySpinner.getSelectedItem();
                            final Integer contactListPrivacyKey = (Integer) CommonUtils.findKeyByValue(map, key);
                            // Only the contact-me and see-my-contacts codes change; the other
                            // three settings are sent back exactly as they were fetched.
                            final Privacy newSettings = new Privacy(contactPrivacyKey, contactListPrivacyKey, privacy.getSeeMyFuturePosts(),
                                    privacy.getCommentMyPosts(), privacy.getWriteInMyBlog());
                            userInfoWebService.updatePrivacySettings(sipId, newSettings, new Response.Listener<Object>() {
                                @Override
                                public void onResponse(final Object response) {
                                    // The same attachment check as above is needed, because the
                                    // update reply can come after the user has left the screen.
                                    if (PrivacySettingsFragment.this.isAdded()) {
                                        PrivacySettingsFragment.this.getActivity()
                                                .finish();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(final VolleyError error) {
                                    // A failed update is only logged, and the screen stays open
                                    // with the chosen values.
                                    AppLog.e(TAG, "error", error);
                                }
                            });
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // If the fetch fails, the spinners stay empty and this class never gives the save
                // button a listener.
                AppLog.e(TAG, "error", error);
            }
        });
    }
}
