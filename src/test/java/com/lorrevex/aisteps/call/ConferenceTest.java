package com.lorrevex.aisteps.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.db.entity.conference.Conference;
import com.lorrevex.aisteps.rest.DisplayNameService;
import com.lorrevex.aisteps.sip.conference.ConferenceService;
import com.lorrevex.aisteps.sip.impl.pjsip.service.PjsipUnregisterSipIntentService;
import com.lorrevex.aisteps.ui.communication.call.activity.CallingActivity;
import com.lorrevex.aisteps.ui.communication.chat.activity.ChatActivity;
import com.lorrevex.aisteps.ui.contacts.ContactsAddActivity;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.SipServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import roboguice.activity.RoboFragmentActivity;
import unnamed.ActiveConferenceCallFragment;
import unnamed.ConferenceCallFragment;

/** Ad-hoc conference rooms: made, contacts invited from the room's chat, listed, left from it, and an audio/video cast joined. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {
    private CallFixture fx;

    @After
    public void tearDown() {
        fx.close();
    }

    /** The last server command of this name that reached the account, as parsed JSON. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> command(SipServer.RemoteAccount account, String cmd) throws Exception {
        synchronized (account.messages) {
            for (int i = account.messages.size() - 1; i >= 0; i--) {
                String[] m = account.messages.get(i);
                if ("application/json".equals(m[1]) && m[2].contains("\"cmd\":\"" + cmd + "\"")) {
                    return new ObjectMapper().readValue(m[2], Map.class);
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static String room(Map<String, Object> command) {
        return (String) ((Map<String, Object>) command.get("reply")).get("room");
    }

    /** Bob makes a room with conf_manager and invites the given user. */
    private String bobsRoomWith(SipServer.RemoteAccount bob, String user) throws Exception {
        assertEquals(200, bob.sendMessage("conf_manager", "application/json", "#confreq 7 z"));
        fx.awaitUntil(() -> {
            try {
                return command(bob, "confreq") != null;
            } catch (Exception e) {
                return false;
            }
        });
        String room = room(command(bob, "confreq"));
        assertEquals(200, bob.sendMessage(room, "application/json", "#invite " + user));
        return room;
    }

    private Conference conference(String room) {
        return TestSupport.inject(ConferenceService.class).getConference(room);
    }

    /** A contact of the user's (asked by her and accepted in the backend), online. */
    private SipServer.RemoteAccount contact(String name) throws Exception {
        Map<String, String> account = fx.backend.addAccount(name.toLowerCase() + "@mail.example", "pw1234", name, "Ray",
                "+44" + Math.abs(name.hashCode()));
        for (String request : new String[] {
                "action=insert&user=" + fx.account.get("user") + "&sip=" + account.get("sipstd"),
                "action=confirm&user=" + account.get("user") + "&sip=" + fx.account.get("sipstd")}) {
            HttpURLConnection connection = (HttpURLConnection) new URL(fx.backend.url()
                    + "/app/rest/contact.php?format=json&type=std&" + request).openConnection();
            assertEquals(200, connection.getResponseCode());
            connection.disconnect();
        }
        SipServer.RemoteAccount contact = new SipServer.RemoteAccount(account.get("sipstd"));
        contact.register();
        return contact;
    }

    /** Taps the entry of the chat's options menu that bears this title. */
    private static void tapMenu(ChatActivity chat, int title) {
        RoboMenu menu = new RoboMenu(chat);
        chat.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (chat.getString(title).equals(menu.getItem(i).getTitle().toString())) {
                chat.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no menu entry " + chat.getString(title));
    }

    @Test
    public void roomIsMadeContactsInvitedFromItsChatMembersListedAndOwnerLeavesIt() throws Exception {
        fx = CallFixture.registered();
        SipServer.RemoteAccount bob = contact("Bob");
        SipServer.RemoteAccount carl = contact("Carl");
        SipServer.RemoteAccount dora = contact("Dora");
        ConferenceService conferences = TestSupport.inject(ConferenceService.class);
        RoboFragmentActivity chat = Robolectric.buildActivity(RoboFragmentActivity.class).setup().get();

        conferences.createConference(chat, Collections.singletonList(bob.user));
        fx.awaitUntil(() -> bob.messages.size() > 0);
        Map<String, Object> invite = command(bob, "invite");
        assertNotNull("the contact is invited to the new room", invite);
        String room = room(invite);
        assertTrue(conference(room).isOwner());
        Intent opened = shadowOf(fx.app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(room, opened.getStringExtra("EXTRA_REMOTE_SIP_ID"));
        fx.awaitUntil(() -> conferences.getConferenceMembers(room).size() == 1);
        assertEquals("the room told of the contact joining", bob.user,
                conferences.getConferenceMembers(room).get(0).getConferenceMemberSipId());

        conferences.requestMemberList(room);
        DisplayNameService names = TestSupport.inject(DisplayNameService.class);
        fx.awaitUntil(() -> {
            try {
                return ("Ann Lee," + bob.user).equals(names.getLocalDisplayName(room));
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("the room is named after its listed members", "Ann Lee," + bob.user, names.getLocalDisplayName(room));

        ChatActivity roomChat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
        tapMenu(roomChat, R.string.more_menu_add_contacts);
        ShadowActivity.IntentForResult picking = shadowOf(roomChat).getNextStartedActivityForResult();
        assertEquals(ContactsAddActivity.class.getName(), picking.intent.getComponent().getClassName());
        ContactsAddActivity picker = Robolectric.buildActivity(ContactsAddActivity.class, picking.intent).setup().get();
        TestSupport.idleUntil(() -> picker.getListAdapter() != null);
        ListView list = picker.getListView();
        assertEquals("Bob, in the room, is not offered", 2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        list.getAdapter().getView(1, null, list).performClick();
        shadowOf(picker).clickMenuItem(Menu.FIRST);
        shadowOf(roomChat).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        fx.awaitUntil(() -> SipServer.get().isRoomMember(room, carl.user) && SipServer.get().isRoomMember(room, dora.user));
        assertEquals("Carl is invited to this room", room, room(command(carl, "invite")));
        assertEquals("Dora is invited to this room", room, room(command(dora, "invite")));
        assertTrue(SipServer.get().isRoomMember(room, carl.user) && SipServer.get().isRoomMember(room, dora.user));

        tapMenu(roomChat, R.string.more_menu_leave);
        fx.awaitUntil(() -> !SipServer.get().isRoomMember(room, fx.sipId()));
        assertFalse(SipServer.get().isRoomMember(room, fx.sipId()));
        assertTrue(conference(room).isHasLeft());
        assertTrue("the room's chat closes", roomChat.isFinishing());
        assertEquals("The room has been destroyed", bob.messages.get(bob.messages.size() - 1)[2]);
    }

    @Test
    public void roomRequestUnansweredForThirtySecondsIsDroppedWithAMessage() throws Exception {
        fx = CallFixture.registered();
        // The user goes offline: the request leaves the app, but no answer can reach it.
        Robolectric.buildService(PjsipUnregisterSipIntentService.class).create().get().unregisterSip();
        fx.awaitUntil(() -> !SipServer.get().isRegistered(fx.sipId()));
        RoboFragmentActivity chat = Robolectric.buildActivity(RoboFragmentActivity.class).setup().get();
        TestSupport.inject(ConferenceService.class).createConference(chat, Collections.singletonList("std2000"));
        fx.awaitUntil(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(fx.app.getString(R.string.msg_timeout_when_creating_conference_room), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roomsOfTheUserAreListedWhenSheRegisters() throws Exception {
        fx = new CallFixture();
        SipServer.RemoteAccount bob = new SipServer.RemoteAccount("std2000");
        bob.register();
        String room = bobsRoomWith(bob, fx.sipId());

        fx.register();
        fx.awaitUntil(() -> conference(room) != null);
        assertFalse(conference(room).isOwner());
        assertTrue(conference(room).isChatConference());
    }

    @Test
    public void invitedUserAnswersTheRoomsAudioVideoCast() throws Exception {
        fx = CallFixture.registered();
        SipServer.RemoteAccount bob = new SipServer.RemoteAccount("std2000");
        bob.register();
        String room = bobsRoomWith(bob, fx.sipId());
        fx.awaitUntil(() -> conference(room) != null);
        assertFalse(conference(room).isOwner());
        NotificationManager notifications = (NotificationManager) fx.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull("invited to the room", shadowOf(notifications).getNotification(19833894));

        assertEquals(200, bob.sendMessage(room, "application/json", "#avcast"));
        fx.awaitUntil(() -> fx.stack.ringer.ringingFor != null);
        ActivityController<CallingActivity> screen = fx.nextCallingScreen();
        assertTrue(current(screen) instanceof ConferenceCallFragment);
        assertEquals(room, fx.stack.ringer.ringingFor);

        screen.get().findViewById(R.id.calling_answer_button).performClick();
        fx.awaitUntil(() -> current(screen) instanceof ActiveConferenceCallFragment);
        assertTrue(current(screen) instanceof ActiveConferenceCallFragment);
        assertEquals(null, fx.stack.ringer.ringingFor);
    }

    private static Fragment current(ActivityController<CallingActivity> screen) {
        return screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
