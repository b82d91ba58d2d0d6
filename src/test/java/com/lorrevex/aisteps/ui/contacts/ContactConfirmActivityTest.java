package com.lorrevex.aisteps.ui.contacts;

import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.account;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.contactsOf;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.link;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.login;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.recents.RecentContactEvent;
import com.lorrevex.aisteps.recents.RecentsService;

import java.util.Date;
import java.util.Map;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J31: accepting or declining a contact request, opened from the request's row in recents. */
@RunWith(RobolectricTestRunner.class)
public class ContactConfirmActivityTest {

    private Backend backend;
    private Map<String, String> ann;
    private Map<String, String> bob;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        ann = account(backend, "Ann");
        bob = account(backend, "Bob");
        link(backend, bob, ann, false);
        login(ann);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the screen as the recents row does, with the asker's sip, and waits for the asker to load. */
    private ContactConfirmActivity openRequest() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactConfirmActivity.class);
        intent.putExtra("contactSip", bob.get("sipstd"));
        ContactConfirmActivity activity = Robolectric.buildActivity(ContactConfirmActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.userconfirm_name);
        TestSupport.idleUntil(() -> "Bob Test".contentEquals(name.getText()));
        assertEquals("Bob Test", name.getText().toString());
        return activity;
    }

    @Test
    public void confirmMakesBothContactsAndRemovesTheRecentRequest() throws Exception {
        RecentsService recents = TestSupport.inject(RecentsService.class);
        RecentContactEvent request = new RecentContactEvent();
        request.setSipId(bob.get("sipstd"));
        request.setUserId(bob.get("user"));
        request.setStartTime(new Date());
        assertEquals(1, recents.dbHelper.getRecentContactDao().saveRecentEvent(request));

        ContactConfirmActivity activity = openRequest();
        activity.findViewById(R.id.userconfirm_confirm).performClick();
        TestSupport.idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals("1", contactsOf(backend, ann, "std").get(bob.get("sipstd")).get("confirmed"));
        assertEquals("1", contactsOf(backend, bob, "std").get(ann.get("sipstd")).get("confirmed"));
        assertNull(recents.dbHelper.getRecentContactDao().queryForId(bob.get("sipstd")));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "ACTION_RECENT_CONTACTS_REMOVED".equals(i.getAction())));
    }

    @Test
    public void declineDropsTheRequest() throws Exception {
        ContactConfirmActivity activity = openRequest();
        activity.findViewById(R.id.userconfirm_decline).performClick();
        TestSupport.idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertTrue(contactsOf(backend, ann, "std").isEmpty());
        assertTrue(contactsOf(backend, bob, "std").isEmpty());
    }

    @Test
    public void withdrawnRequestShowsServerMessageAndStays() throws Exception {
        ContactConfirmActivity activity = openRequest();
        // Meanwhile Bob takes his request back.
        standIn(backend, "/app/rest/contact.php?format=json&api_version=2&type=std&action=delete&user=" + bob.get("user")
                + "&sip=" + ann.get("sipstd"));

        activity.findViewById(R.id.userconfirm_confirm).performClick();
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("No contact request from this user", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unreachableServerShowsErrorAndStays() throws Exception {
        ContactConfirmActivity activity = openRequest();
        backend.stop();

        activity.findViewById(R.id.userconfirm_decline).performClick();
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(" volleyError"));
        assertFalse(activity.isFinishing());
        backend = Backend.start(0);
    }
}
