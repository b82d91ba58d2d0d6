package com.lorrevex.aisteps.ui.contacts;

import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.account;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.link;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.ListView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.rest.entity.contacts.Contact;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.widgets.search.AiStepsSearchView;
import com.lorrevex.aisteps.user.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ContactListAdapter;

/** J28: the contacts tab of the main screen, with presence and the name filter. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        ContactsFragment.presenceStatuses = null;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static ContactsFragment contactsTab(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContactsFragment) {
                return (ContactsFragment) fragment;
            }
        }
        throw new AssertionError("no contacts tab");
    }

    private static List<String> names(ContactListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (Contact contact : adapter.getAllItems()) {
            names.add(contact.getDisplay());
        }
        return names;
    }

    @Test
    public void acceptedContactShowsWithPresenceAndFilterFindsIt() throws Exception {
        Map<String, String> ann = account(backend, "Ann");
        Map<String, String> bob = account(backend, "Bob");
        Map<String, String> carl = account(backend, "Carl");
        link(backend, ann, bob, true);
        link(backend, ann, carl, false);
        bob.put("status_std", "2");
        login(ann);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactsFragment tab = contactsTab(activity);
        TestSupport.idleUntil(() -> tab.getListAdapter() != null && tab.getListAdapter().getCount() == 2
                && ((Contact) tab.getListAdapter().getItem(0)).getPresenceStatus() == 2);
        ContactListAdapter adapter = (ContactListAdapter) tab.getListAdapter();
        // The confirmed contact comes first, with its presence (away); the invited one after it.
        assertEquals(List.of("Bob Test", "Carl Test"), names(adapter));
        assertEquals(2, adapter.getItem(0).getPresenceStatus());

        // The user taps the contacts tab; its search box is then in the action bar.
        activity.getActionBar().setSelectedNavigationItem(2);
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.searchView);
        AiStepsSearchView searchView = (AiStepsSearchView) search.getActionView();
        // The search item opens: the action bar expands its action view.
        searchView.onActionViewExpanded();
        searchView.setQuery("ca", false);
        assertEquals(List.of("Carl Test"), names(adapter));
        searchView.setQuery("b", false);
        assertEquals(List.of("Bob Test"), names(adapter));
        searchView.setQuery("", false);
        assertEquals(List.of("Bob Test", "Carl Test"), names(adapter));
        searchView.setQuery("z", false);
        assertEquals(List.of(), names(adapter));
        // Closing the search brings the whole list back.
        searchView.onActionViewCollapsed();
        assertEquals(List.of("Bob Test", "Carl Test"), names(adapter));

        // A tap on a contact opens the contact's profile with the contact's user info.
        ListView list = tab.getListView();
        adapter.getView(0, null, list).performClick();
        Intent opened = ContactsTesting.started(ContactDetailsActivity.class);
        assertEquals(bob.get("user"), ((UserInfo) opened.getSerializableExtra("EXTRA_USER_INFO")).getCustomerPk());
    }

    @Test
    public void professionalSeesFollowersPageByPageEachSorted() throws Exception {
        Map<String, String> pat = ContactsTesting.professional(backend, "Pat");
        // 25 followers, the stand-in keeping them in the order they came: Y down to A.
        for (char c = 'Y'; c >= 'A'; c--) {
            Map<String, String> follower = account(backend, "Fan" + c);
            ContactsTesting.standIn(backend, "/app/rest/contact.php?format=json&api_version=2&type=std&action=insert&user="
                    + follower.get("user") + "&sip=" + pat.get("sippro"));
        }
        login(pat);
        // The drawer's professional switch selects the pro account (NavigationDrawerFragment).
        UserService userService = TestSupport.inject(UserService.class);
        userService.currentAccount = userService.proAccount;

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactsFragment tab = contactsTab(activity);
        TestSupport.idleUntil(() -> tab.getListAdapter() != null && tab.getListAdapter().getCount() == 20);
        ContactListAdapter adapter = (ContactListAdapter) tab.getListAdapter();
        assertEquals("FanF Test", adapter.getItem(0).getDisplay());
        assertEquals("FanY Test", adapter.getItem(19).getDisplay());

        // Scrolled to the end of the first page, the list loads the next one.
        activity.getActionBar().setSelectedNavigationItem(1);
        tab.getListView().setSelection(19);
        TestSupport.idleUntil(() -> adapter.getCount() == 25);
        assertEquals(List.of("FanA Test", "FanB Test", "FanC Test", "FanD Test", "FanE Test"),
                names(adapter).subList(20, 25));
    }
}
