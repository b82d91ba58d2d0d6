/*
 * Shows which people from the device phonebook are already known to the server, lets the user tick
 * some of them and add them as contacts. onCreate joins the server's PhonebookContactData, passed
 * in the intent, with the phone numbers read from the device, matching on phonebook ID. The
 * adapter built from that join is shared by the search view and the Done handler. Done, the home
 * button and the back button all end by showing the invite dialog. Done and home first send one
 * addContact request per checked SIP.
 */
package com.lorrevex.aisteps.ui.contacts.phonebook;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.AddRemoveContactWebService;
import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;
import com.lorrevex.aisteps.rest.entity.phonebook.PhonebookContact;
import com.lorrevex.aisteps.rest.entity.phonebook.PhonebookContactData;
import com.lorrevex.aisteps.rest.entity.phonebook.PhonebookNumber;
import com.lorrevex.aisteps.ui.activity.BaseRoboListActivity;
import com.lorrevex.aisteps.ui.contacts.InviteContactsDialog;
import com.lorrevex.aisteps.ui.widgets.search.AiStepsSearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AdapterSearchController;
import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.ErrorToastListener;
import unnamed.ItemArrayAdapter;
import unnamed.PhonebookContactAdapter;
import unnamed.StatusResponseListener;

public class ContactsFromPhonebookActivity extends BaseRoboListActivity {

    private PhonebookContactAdapter adapter;
    @Inject
    private AddRemoveContactWebService addRemoveContactService;
    @Inject
    private InviteContactsDialog inviteDialog;

    @Override
    public void onBackPressed() {
        // Back does not finish the activity here; it only opens the invite dialog.
        inviteDialog.showInviteDialog(ContactsFromPhonebookActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_list_fragment);

        getActionBar().setTitle(getString(R.string.people_you_may_know_label));
        PhonebookContactData contactData = (PhonebookContactData) getIntent().getSerializableExtra("CONTACT_DATA");
        List<PhonebookNumber> listPhone = CommonUtils.getPhonebookNumbers(this);
        List<PhonebookContact> listContact = contactData.getContacts();
        // Indexing by phonebook ID makes the join below one lookup per device number; if two
        // server contacts share an ID, the later one replaces the earlier.
        Map<String, PhonebookContact> map = new HashMap<>();
        for (PhonebookContact contact : listContact) {
            map.put(contact.getPhonebookId(), contact);
        }
        // check display from phone book
        List<PhonebookContact> result = new ArrayList<>();
        // The result follows the order of the device list and drops server contacts with no
        // matching device entry. Example: server IDs {a, b} and device IDs [b, c] give [b]. If a
        // device ID repeats, the same contact object is added again and keeps the last entry's
        // display value.
        for (PhonebookNumber phone : listPhone) {
            PhonebookContact contactTemp = map.get(phone.getId());
            if (contactTemp != null) {
                contactTemp.setDisplayFromPhonebook(phone.getDisplayFromPhonebook());
                result.add(contactTemp);
            }
        }
        AppLog.log("", (Object) ("PhonebookContact result = " + result));

        adapter = new PhonebookContactAdapter(this, result);

        setListAdapter(adapter);

        // set text for empty view
        ListView listView = getListView();
        // The layout must supply a TextView as the list's empty view; it is shown when no server
        // contact matched a device entry.
        TextView tvEmpty = (TextView) listView.getEmptyView();
        tvEmpty.setText(R.string.no_friend_found);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fragment_searchview, menu);
        final AiStepsSearchView searchView = (AiStepsSearchView) menu.findItem(R.id.searchView)
                .getActionView();

        searchView.setQueryHint(getString(R.string.search_box_contacts_hint));
        searchView.setQueryListener(new AdapterSearchController<PhonebookContact>() {
            @Override
            public ItemArrayAdapter<PhonebookContact> getAdapter() {
                // Filtering works on whatever adapter is currently set on the list, which is the
                // PhonebookContactAdapter created in onCreate.
                return (PhonebookContactAdapter) getListAdapter();
            }

            @Override
            public void onFilterResult(String query) {
            }
        });
        searchView.setActivity(this);

        // Item ID 1 is the ID that onOptionsItemSelected matches for the Done action.
        MenuItem sealMenuItem = menu.add(0, 1, 1, getString(R.string.menu_done));
        sealMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isMenuItemProcessed;
        switch (item.getItemId()) {
            case 1:
            // Done and the action bar home button share one path: add the checked contacts, then
            // show the invite dialog.
            case android.R.id.home:

                //send add contacts
                if (adapter != null) {
                    adapter.getCheckedSips();
                    if (adapter.getCheckedSips().size() > 0) {
                        // One request is sent per checked SIP, without waiting for earlier ones. A
                        // success does nothing, and each failure is reported through
                        // ErrorToastListener.
                        for (String sip : adapter.getCheckedSips()) {
                            addRemoveContactService.addContact(sip,
                                    new StatusResponseListener<BaseStatusResponse>() {

                                        @Override
                                        protected void onSuccess(BaseStatusResponse response) {

                                        }
                                    }, new ErrorToastListener());
                        }
                    }

                }
                inviteDialog.showInviteDialog(this);
                isMenuItemProcessed = true;
                break;

            default:
                isMenuItemProcessed = false;
                break;
        }
        return isMenuItemProcessed;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
