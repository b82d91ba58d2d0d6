/*
 * Shows the user's confirmed, unblocked, non-pro contacts that are not already in the caller's
 * selection, and returns the SIPs the user checks. onCreate reads the caller's "status" and SIP
 * extras, fetches the contacts, filters them and installs a ContactPickerAdapter. A receiver
 * registered in onResume and unregistered in onPause applies presence broadcasts to that adapter's
 * contacts and re-sorts them. The "done" menu item ends the activity with RESULT_OK, echoing
 * "status" back and adding "EXTRA_SIP_CONTACTS" when at least one contact is checked.
 */
package com.lorrevex.aisteps.ui.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.ContactsWebService;
import com.lorrevex.aisteps.rest.entity.PresenceResponse;
import com.lorrevex.aisteps.rest.entity.PresenceStatus;
import com.lorrevex.aisteps.rest.entity.contacts.Contact;
import com.lorrevex.aisteps.rest.entity.contacts.ContactData;
import com.lorrevex.aisteps.ui.activity.BaseRoboListActivity;
import com.lorrevex.aisteps.ui.widgets.search.AiStepsSearchView;
import com.lorrevex.aisteps.user.UserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AdapterSearchController;
import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.ContactPickerAdapter;
import unnamed.ItemArrayAdapter;
import unnamed.PresenceStatusService;

public class ContactsAddActivity extends BaseRoboListActivity {
    static final String TAG = ContactsAddActivity.class.getCanonicalName();

    @Inject
    private ContactsWebService contactsWebService;

    @Inject
    UserService userService;

    @Inject
    PresenceStatusService presenceHelper;

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it only receives
     * broadcasts while the activity is in the foreground.
     */
    private PresenceStatusListener presenceStatusListener;

    /**
     * Stays null until the first contacts response arrives; onOptionsItemSelected checks for that
     * before reading checked SIPs.
     */
    ContactPickerAdapter listAdapter;

    /**
     * Holds the caller's "status" extra, or -1 if it was absent, and is passed back unchanged in
     * the result intent.
     */
    private int status = -1;

    /**
     * Static nested class holding an explicit activity reference rather than an inner class, so it
     * captures exactly what it uses.
     */
    protected static class PresenceStatusListener extends BroadcastReceiver {
        final ContactsAddActivity activity;

        protected PresenceStatusListener(ContactsAddActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.lorrevex.aisteps.PRESENCE_STATUS".equalsIgnoreCase(intent.getAction())) {
                // Broadcasts that arrive before the contacts response has installed an adapter are
                // dropped.
                ContactPickerAdapter adapter = (ContactPickerAdapter)activity.getListAdapter();
                if(adapter == null) {
                    return;
                }
                PresenceResponse response = (PresenceResponse)intent.getSerializableExtra("presence");
                if(response == null) {
                    return;
                }
                List<PresenceStatus> items = response.getPresenceStatuses();
                if(items != null && items.size() > 0) {
                    // Indexes the statuses by SIP so each contact needs one lookup; if a SIP
                    // appears twice in the response, the later entry wins.
                    Map<String, Integer> statuses = new HashMap<String, Integer>();
                    for(PresenceStatus item : items) {
                        statuses.put(item.getUserSipId(), item.getUserStatus());
                    }
                    for(Contact contact : adapter.contacts) {
                        Integer status = statuses.get(contact.getSip());
                        // Contacts missing from the response keep whatever presence they already
                        // had.
                        if(status != null) {
                            contact.setPresenceStatus(status);
                        }
                    }
                    // The adapter's list is sorted in place after the statuses change, then the
                    // view is told to redraw.
                    Collections.sort(adapter.contacts);
                    adapter.notifyDataSetChanged();
                    AppLog.info(TAG, "PresenceStatusListener UPDATE PRESENCE");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenceStatusListener = new PresenceStatusListener(this);

        final ListView listView = getListView();
        listView.setBackgroundColor(getResources().getColor(R.color.white));

        getActionBar().setTitle(getString(R.string.title_activity_add_contacts));
        setProgressBarIndeterminateVisibility(true);
        // Read here so the done action can return the same value without touching the intent
        // again.
        status = getIntent().getIntExtra("status", -1);

        //contains a sips or empty array if null
        final List<String> list = new ArrayList<String>();
        // A single "force_contact_to_check" SIP takes precedence; "contacts_in_conference" is only
        // read when it is absent, and with neither extra the list stays empty and nothing is
        // excluded.
        if (getIntent().hasExtra("force_contact_to_check")) {
            list.add(getIntent().getStringExtra("force_contact_to_check"));
        } else if (getIntent().hasExtra("contacts_in_conference")) {
            list.addAll(getIntent().getStringArrayListExtra("contacts_in_conference"));
        }

        // The final true argument is the same slot ContactsFragment fills with its useCache flag.
        contactsWebService.getUserContacts(new Response.Listener<ContactData>() {
            @Override
            public void onResponse(ContactData contactData) {
                if (contactData != null) {
                    List<Contact> proContacts = new ArrayList<Contact>();
                    for (Contact contact : contactData.getContacts()) {
                        // Keeps only contacts that are confirmed, not blocked and not pro, despite
                        // the list's name.
                        if (contact.isConfirmed() && !contact.isBlocked() && !contact.isPro()) {
                            proContacts.add(contact);
                        }
                    }

                    List<Contact> selectedContact = new ArrayList<Contact>();
                    for (Contact contact : proContacts) {
                        // Matches on SIP, so a contact whose SIP was passed in by the caller is
                        // left out of the picker.
                        if (!list.contains(contact.getSip())) {
                            //only non selected contacts are displayed
                            selectedContact.add(contact);
                        }
                    }
                    Collections.sort(selectedContact);
                    listAdapter = new ContactPickerAdapter(ContactsAddActivity.this, selectedContact);
                    setListAdapter(listAdapter);

                    // Presence polling also starts in onResume; this extra start comes after the
                    // adapter exists, so the incoming statuses have something to update.
                    presenceHelper.start(userService.getUserId(), userService.isProSelected());
                }
                // Runs whether or not data was returned, so the spinner started in onCreate always
                // stops on success.
                setProgressBarIndeterminateVisibility(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.valueOf(error.getLocalizedMessage()));
                AppLog.error(TAG, "volleyError", error);
                // Leaves the list without an adapter; the done action then returns only "status".
                setProgressBarIndeterminateVisibility(false);
            }
        }, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_fragment_searchview, menu);
        AiStepsSearchView searchView = (AiStepsSearchView) menu.findItem(R.id.searchView).getActionView();
        searchView.setQueryHint(getString(R.string.hint_search_add_contacts));
        // The search controller reads the adapter at call time, so searching works once the
        // adapter has been set, not only with the one present when the menu was built.
        searchView.setQueryListener(new AdapterSearchController<Contact>() {
            @Override
            public ItemArrayAdapter<Contact> getAdapter() {
                return (ContactPickerAdapter)getListAdapter();
            }

            @Override
            public void onFilterResult(String query) {
            }
        });
        searchView.setActivity(this);
        // Menu.FIRST is the id that onOptionsItemSelected matches to finish with a result.
        menu.add(Menu.NONE, Menu.FIRST, 1, getString(R.string.menu_done)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent returnIntent = null;
        switch (item.getItemId()) {

            case Menu.FIRST:
                returnIntent = new Intent();
                returnIntent.putExtra("status", status);
                // With no adapter yet, the result carries only "status".
                if(listAdapter != null) {
                    listAdapter.getCheckedSips();
                    // "EXTRA_SIP_CONTACTS" is added only when at least one SIP is checked, so
                    // callers must treat its absence as an empty selection.
                    if(listAdapter.getCheckedSips().size() > 0) {
                        returnIntent.putStringArrayListExtra("EXTRA_SIP_CONTACTS", listAdapter.getCheckedSips());
                }

            }
            setResult(RESULT_OK, returnIntent);
            finish();
            break;
    }
            // Reached for every item, including after finish(), so the base class still sees the
            // selection.
            return super.onOptionsItemSelected(item);
        }

    @Override
    public void onPause() {
        super.onPause();
        presenceHelper.stop();
        // Must pair with the registration in onResume; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(this.presenceStatusListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.lorrevex.aisteps.PRESENCE_STATUS");
        CommonUtils.registerAppReceiver(this, presenceStatusListener, filter);
        presenceHelper.start(userService.getUserId(), userService.isProSelected());
    }

    /**
     * Fixed numeric codes 1 to 5 that getValue exposes; the activity itself only stores and echoes
     * the int it receives.
     */
    public static enum STATUS {
        SETTINGS_CREATE_CONFERENCE_ROOM(1),
        CHAT_INVITE_USERS_TO_CONFERENCE_ROOM(2),
        CHAT_CREATE_CONFERENCE_ROOM(3),
        CALL_CREATE_CONFERENCE_ROOM_AND_ADD_CONTACT(4),
        CALL_CONFERENCE_ROOM_ADD_CONTACT(5);

        private int value;
        STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
