package com.lorrevex.aisteps.ui.contacts;

import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.account;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.contactsOf;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.link;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.login;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.userInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.ui.communication.call.activity.CallingActivity;
import com.lorrevex.aisteps.ui.communication.chat.activity.ChatActivity;
import com.lorrevex.aisteps.ui.settings.ProfileSettingsActivity;

import java.util.Map;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** J29: a standard contact's profile, and add, remove and block from its menu. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailsActivityTest {

    private Backend backend;
    private Map<String, String> ann;
    private Map<String, String> bob;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        ann = account(backend, "Ann");
        bob = account(backend, "Bob");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens Bob's profile as the contact list does: his user info in EXTRA_USER_INFO. */
    private ContactDetailsActivity openBob() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailsActivity.class);
        intent.putExtra("EXTRA_USER_INFO", userInfo(bob));
        return Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
    }

    private static boolean visible(Activity activity, int item) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        return menu.findItem(item).isVisible();
    }

    private void clickAndAwaitClose(ContactDetailsActivity activity, int item) throws InterruptedException {
        shadowOf(activity).clickMenuItem(item);
        TestSupport.idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.lorrevex.aisteps.CONTACTS_CHANGED".equals(i.getAction())));
    }

    @Test
    public void profileShowsCountersAndAddSendsRequest() throws Exception {
        Map<String, String> carl = account(backend, "Carl");
        link(backend, bob, carl, true);
        login(ann);

        ContactDetailsActivity activity = openBob();
        TextView friends = activity.findViewById(R.id.contact_details_friend_count);
        TestSupport.idleUntil(() -> "1".contentEquals(friends.getText()));
        assertEquals("1", friends.getText().toString());
        assertEquals("Bob Test", ((TextView) activity.findViewById(R.id.contact_details_name)).getText().toString());
        // The visit is counted once the counters have loaded.
        TestSupport.idleUntil(() -> "1".equals(ContactsTesting.counter(backend, bob, "std", "hit_count")));
        assertEquals("1", ContactsTesting.counter(backend, bob, "std", "hit_count"));

        assertTrue(visible(activity, R.id.menu_contact_details_add));
        assertFalse(visible(activity, R.id.menu_contact_details_remove));
        assertFalse(visible(activity, R.id.menu_contact_details_block));
        clickAndAwaitClose(activity, R.id.menu_contact_details_add);
        assertEquals("0", contactsOf(backend, bob, "std").get(ann.get("sipstd")).get("confirmed"));
        assertEquals("2", contactsOf(backend, ann, "std").get(bob.get("sipstd")).get("confirmed"));
    }

    @Test
    public void removeDropsContactOnBothSides() throws Exception {
        link(backend, ann, bob, true);
        bob.put("status_std", "3");
        login(ann);

        ContactDetailsActivity activity = openBob();
        // A confirmed contact's presence shows (busy).
        ImageView presence = activity.findViewById(R.id.contact_details_indicator);
        TestSupport.idleUntil(() -> presence.getDrawable() != null
                && shadowOf(presence.getDrawable()).getCreatedFromResId() == R.drawable.busy);
        assertEquals(R.drawable.busy, shadowOf(presence.getDrawable()).getCreatedFromResId());
        assertFalse(visible(activity, R.id.menu_contact_details_add));
        assertTrue(visible(activity, R.id.menu_contact_details_remove));
        clickAndAwaitClose(activity, R.id.menu_contact_details_remove);
        assertTrue(contactsOf(backend, ann, "std").isEmpty());
        assertTrue(contactsOf(backend, bob, "std").isEmpty());
    }

    @Test
    public void blockMarksContactBlocked() throws Exception {
        link(backend, ann, bob, true);
        login(ann);

        ContactDetailsActivity activity = openBob();
        assertTrue(visible(activity, R.id.menu_contact_details_block));
        clickAndAwaitClose(activity, R.id.menu_contact_details_block);
        assertEquals("1", contactsOf(backend, ann, "std").get(bob.get("sipstd")).get("blocked_contact"));
        assertEquals("1", contactsOf(backend, bob, "std").get(ann.get("sipstd")).get("blocked_by_contact"));
    }

    @Test
    public void detailsTabCallAndChatHandOverToCallAndChatScreens() throws Exception {
        link(backend, ann, bob, true);
        login(ann);

        // Bob's privacy settings are as a new account has them: everyone may contact him.
        ContactDetailsActivity activity = openBob();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contact_info_button_line).getVisibility());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        activity.findViewById(R.id.contact_info_call_button).performClick();
        Intent call = app.getNextStartedActivity();
        assertEquals(CallingActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(bob.get("sipstd"), call.getStringExtra("EXTRA_REMOTE_SIP_ID"));
        activity.findViewById(R.id.contact_info_chat_button).performClick();
        Intent chat = app.getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.get("sipstd"), chat.getStringExtra("EXTRA_REMOTE_SIP_ID"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void friendsOnlyUserWhoIsNoContactGetsNoCallButtons() throws Exception {
        // Bob lets only his friends contact him, in his privacy settings.
        login(bob);
        ProfileSettingsActivity settings = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        Spinner contactMe = settings.findViewById(R.id.contact_privacy_spinner);
        TestSupport.idleUntil(() -> contactMe.getAdapter() != null);
        contactMe.setSelection(((ArrayAdapter<String>) contactMe.getAdapter()).getPosition(settings.getString(R.string.friends_only)));
        settings.findViewById(R.id.save_btn).performClick();
        TestSupport.idleUntil(settings::isFinishing);
        login(ann);

        ContactDetailsActivity activity = openBob();
        assertEquals(View.GONE, activity.findViewById(R.id.contact_info_button_line).getVisibility());
    }
}
