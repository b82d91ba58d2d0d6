package com.lorrevex.aisteps.ui.contacts;

import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.account;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.contactsOf;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.link;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.login;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.rest.entity.contacts.Contact;

import java.util.Map;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J32: the blocked contacts screen (from the privacy settings) and unblocking a chosen one. */
@RunWith(RobolectricTestRunner.class)
public class BlockedContactsActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void listsBlockedContactsAndUnblocksTheChosenOne() throws Exception {
        Map<String, String> ann = account(backend, "Ann");
        Map<String, String> bob = account(backend, "Bob");
        Map<String, String> carl = account(backend, "Carl");
        Map<String, String> dora = account(backend, "Dora");
        link(backend, ann, bob, true);
        link(backend, ann, carl, true);
        link(backend, ann, dora, true);
        standIn(backend, "/rvil/rest/contact.php?format=json&action=block&username=" + ann.get("user")
                + "&blocked_username=" + bob.get("user"));
        standIn(backend, "/rvil/rest/contact.php?format=json&action=block&username=" + ann.get("user")
                + "&blocked_username=" + carl.get("user"));
        login(ann);

        BlockedContactsActivity activity = Robolectric.buildActivity(BlockedContactsActivity.class).setup().get();
        TestSupport.idleUntil(() -> activity.getListAdapter() != null);
        ListView list = activity.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bob Test", ((Contact) list.getAdapter().getItem(0)).getDisplay());
        assertEquals("Carl Test", ((Contact) list.getAdapter().getItem(1)).getDisplay());

        // With nobody chosen, unblock does nothing.
        shadowOf(activity).clickMenuItem(1);
        assertFalse(activity.isFinishing());

        View bobRow = list.getAdapter().getView(0, null, list);
        bobRow.performClick();
        shadowOf(activity).clickMenuItem(1);
        TestSupport.idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.lorrevex.aisteps.CONTACTS_CHANGED".equals(i.getAction())));
        Map<String, Map<String, String>> contacts = contactsOf(backend, ann, "std");
        assertEquals("0", contacts.get(bob.get("sipstd")).get("blocked_contact"));
        assertEquals("1", contacts.get(carl.get("sipstd")).get("blocked_contact"));
    }
}
