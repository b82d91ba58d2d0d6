package com.lorrevex.aisteps.ui.contacts;

import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.account;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.link;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.login;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.professional;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.rest.entity.contacts.Contact;

import java.util.List;
import java.util.Map;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J37: picking contacts for a conference, as the conference chat opens the picker. */
@RunWith(RobolectricTestRunner.class)
public class ContactsAddActivityTest {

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
    public void picksConfirmedContactsNotYetInConference() throws Exception {
        Map<String, String> ann = account(backend, "Ann");
        Map<String, String> bob = account(backend, "Bob");
        Map<String, String> carl = account(backend, "Carl");
        Map<String, String> dora = account(backend, "Dora");
        Map<String, String> pat = professional(backend, "Pat");
        link(backend, ann, bob, true);
        link(backend, ann, carl, true);
        link(backend, ann, dora, false);
        standIn(backend, "/app/rest/contact.php?format=json&api_version=2&type=std&action=insert&user="
                + ann.get("user") + "&sip=" + pat.get("sippro"));
        login(ann);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsAddActivity.class);
        intent.putExtra("status", ContactsAddActivity.STATUS.CHAT_CREATE_CONFERENCE_ROOM.getValue());
        intent.putExtra("force_contact_to_check", carl.get("sipstd"));
        ContactsAddActivity activity = Robolectric.buildActivity(ContactsAddActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> activity.getListAdapter() != null);

        // Carl is already in the conference, Dora has not accepted, Pat is a professional.
        ListView list = activity.getListView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(bob.get("sipstd"), ((Contact) list.getAdapter().getItem(0)).getSip());
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(activity).clickMenuItem(Menu.FIRST);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(List.of(bob.get("sipstd")), result.getStringArrayListExtra("EXTRA_SIP_CONTACTS"));
        assertEquals(3, result.getIntExtra("status", -1));
    }
}
