package com.lorrevex.aisteps.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.db.entity.conference.Conference;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.sip.conference.ConferenceService;
import com.lorrevex.aisteps.sip.conference.EventConferenceSipService;
import com.lorrevex.aisteps.ui.communication.call.activity.CallingActivity;
import com.lorrevex.aisteps.ui.communication.call.fragment.ActiveProEventConferenceCallFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.SipServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import unnamed.ActiveConferenceCallFragment;

/** Event (pro) conferences: the pro opens the event's room and runs it, a participant joins it. */
@RunWith(RobolectricTestRunner.class)
public class EventConferenceTest {
    private CallFixture fx;

    @After
    public void tearDown() {
        fx.close();
    }

    private static Fragment current(ActivityController<CallingActivity> screen) {
        return screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> reply(SipServer.RemoteAccount account, String cmd) throws Exception {
        Map<String, Object> command = ConferenceTest.command(account, cmd);
        return command != null ? (Map<String, Object>) command.get("reply") : null;
    }

    private Map<String, Object> awaitReply(SipServer.RemoteAccount account, String cmd) throws Exception {
        fx.awaitUntil(() -> {
            try {
                return reply(account, cmd) != null;
            } catch (Exception e) {
                return false;
            }
        });
        return reply(account, cmd);
    }

    @Test
    public void proOpensEventRoomAndRunsItsFloorAndMicrophones() throws Exception {
        fx = new CallFixture();
        fx.switchToPro();
        fx.register();
        SipServer.get().addEvent("77", fx.sipId(), 1, "Morning yoga");
        SipServer.RemoteAccount bob = new SipServer.RemoteAccount("std2000");
        bob.register();

        TestSupport.inject(EventConferenceSipService.class).startConferenceEvent("77");
        fx.awaitUntil(() -> shadowOf(fx.app).peekNextStartedActivity() != null);
        ActivityController<CallingActivity> screen = fx.nextCallingScreen();
        String room = screen.get().getRemoteSipId();
        Conference conference = TestSupport.inject(ConferenceService.class).getConference(room);
        assertTrue(conference.isOwner());
        assertTrue(conference.isVideoConference());
        fx.awaitUntil(() -> current(screen) instanceof ActiveProEventConferenceCallFragment);
        assertTrue(current(screen) instanceof ActiveProEventConferenceCallFragment);

        bob.sendMessage("conf_manager", "application/json", "#reqev 77");
        assertEquals(room, awaitReply(bob, "reqev").get("room"));
        bob.sendMessage(room, "application/json", "#avjoin");
        ListView members = (ListView) screen.get().findViewById(R.id.pro_event_conference_control_user_list);
        fx.awaitUntil(() -> members.getAdapter().getCount() == 1);
        assertEquals("the participant is listed", 1, members.getAdapter().getCount());

        shadowOf(screen.get()).clickMenuItem(R.id.action_toggle_video);
        Map<String, Object> floor = awaitReply(bob, "aconf");
        assertEquals("enforce_floor", floor.get("arg"));
        assertEquals(fx.sipId(), floor.get("sip"));

        View row = members.getAdapter().getView(0, null, members);
        View voice = row.findViewById(R.id.conference_control_toggle_voice_mute);
        voice.performClick();
        voice.performClick();
        fx.awaitUntil(() -> {
            try {
                return "mute".equals(reply(bob, "aconf").get("arg"));
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(bob.user, reply(bob, "aconf").get("sip"));
        assertEquals("mute", reply(bob, "aconf").get("arg"));
    }

    @Test
    public void participantJoinsTheOpenEventRoom() throws Exception {
        fx = CallFixture.registered();
        SipServer.RemoteAccount pro = new SipServer.RemoteAccount("pro2000");
        pro.register();
        SipServer.get().addEvent("78", pro.user, 2, "Evening talk");
        pro.sendMessage("conf_manager", "application/json", "#reqev 78");
        String room = (String) awaitReply(pro, "reqev").get("room");
        assertNotNull(room);

        EventDetails event = new EventDetails();
        event.setEventPk("78");
        event.setPrice("0");
        long now = ApplicationPreferences.getTimeZoneOffset() * 3600L + System.currentTimeMillis() / 1000;
        event.setStartTimeUnix(now - 60);
        event.setEndTimeUnix(now + 3600);
        TestSupport.inject(EventConferenceSipService.class).joinEvent(event);

        fx.awaitUntil(() -> shadowOf(fx.app).peekNextStartedActivity() != null);
        ActivityController<CallingActivity> screen = fx.nextCallingScreen();
        assertEquals(room, screen.get().getRemoteSipId());
        fx.awaitUntil(() -> current(screen) instanceof ActiveConferenceCallFragment);
        assertTrue(current(screen) instanceof ActiveConferenceCallFragment);
        assertEquals("the owner hears of the participant", fx.sipId(), awaitReply(pro, "join").get("usersipid"));
    }
}
