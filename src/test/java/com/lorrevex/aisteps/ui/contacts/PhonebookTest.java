package com.lorrevex.aisteps.ui.contacts;

import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.account;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.contactsOf;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.link;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.rest.entity.phonebook.PhonebookContact;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.contacts.phonebook.ContactsFromPhonebookActivity;
import com.lorrevex.aisteps.ui.contacts.phonebook.PhonebookContactsListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.ContactRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J35, J36: people from the phonebook you may know, then inviting the rest of the phonebook. */
@RunWith(RobolectricTestRunner.class)
public class PhonebookTest {

    private Backend backend;
    private FakePhonebook phonebook;
    private Map<String, String> ann;
    private Map<String, String> bob;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        ann = account(backend, "Ann");
        bob = account(backend, "Bob");
        phonebook = Robolectric.setupContentProvider(FakePhonebook.class, ContactsContract.AUTHORITY);
        // Bob's number, and someone who is not a user yet.
        phonebook.add("Bobby", bob.get("mobile"));
        phonebook.add("Zoe", "+44 700-000-001");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void mainScreenFindsPeopleFromPhonebookAndAddsThem() throws Exception {
        login(ann);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent found = ContactsTesting.started(ContactsFromPhonebookActivity.class);

        ContactsFromPhonebookActivity activity = Robolectric.buildActivity(ContactsFromPhonebookActivity.class, found)
                .setup().get();
        ListView list = activity.getListView();
        assertEquals(1, list.getAdapter().getCount());
        PhonebookContact person = (PhonebookContact) list.getAdapter().getItem(0);
        assertEquals("Bob Test", person.getDisplay());
        assertEquals("Bobby", person.getDisplayFromPhonebook());

        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(activity).clickMenuItem(1);
        TestSupport.idleUntil(() -> !contactsOf(backend, ann).isEmpty());
        assertEquals("2", contactsOf(backend, ann).get(bob.get("sipstd")).get("confirmed"));

        AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.people_you_want_to_invite_label), shadowOf(invite).getTitle());
        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContactsTesting.started(PhonebookContactsListActivity.class);
    }

    /** The phonebook entries on the invite screen, by name. */
    private static List<String> entries(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.contacts_phonebook_list_item_title)).getText().toString());
        }
        return names;
    }

    private PhonebookContactsListActivity openInviteScreen() throws InterruptedException {
        PhonebookContactsListActivity activity = Robolectric.buildActivity(PhonebookContactsListActivity.class)
                .setup().get();
        TestSupport.idleUntil(() -> activity.findViewById(R.id.sticky).isShown());
        return activity;
    }

    @Test
    public void userWithNoContactsInvitesWholePhonebook() throws Exception {
        login(ann);
        PhonebookContactsListActivity activity = openInviteScreen();
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(List.of("Bobby", "Zoe"), entries(list));

        activity.findViewById(R.id.select_all).performClick();
        activity.findViewById(R.id.send_invite).performClick();
        ContactsTesting.started(MainActivity.class);

        List<String> invited = new ArrayList<>();
        for (Map<String, String> invitation : ContactRoutes.of(backend).invitations) {
            assertEquals(ann.get("user"), invitation.get("customer_pk"));
            invited.add(invitation.get("number"));
        }
        assertEquals(List.of(bob.get("mobile"), "+44 700-000-001"), invited);
    }

    @Test
    public void contactsAlreadyKnownAreLeftOutOfInvitations() throws Exception {
        link(backend, ann, bob, true);
        login(ann);
        PhonebookContactsListActivity activity = openInviteScreen();
        assertEquals(List.of("Zoe"), entries(activity.findViewById(android.R.id.list)));
    }
}
