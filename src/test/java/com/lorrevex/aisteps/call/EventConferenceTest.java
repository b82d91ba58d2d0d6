package com.lorrevex.aisteps.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.db.entity.conference.Conference;
import com.lorrevex.aisteps.events.Catalog;
import com.lorrevex.aisteps.events.EventForm;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.sip.conference.ConferenceService;
import com.lorrevex.aisteps.sip.conference.EventConferenceSipService;
import com.lorrevex.aisteps.ui.communication.call.activity.CallingActivity;
import com.lorrevex.aisteps.ui.communication.call.fragment.ActiveProEventConferenceCallFragment;
import com.lorrevex.aisteps.ui.events.ProfessionalCreateEventActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.SipServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Map;

import backend.CategoryRoutes;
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

    /** The signed-in professional creates an event of today with the app's event form; returns its pk. */
    private String createEventInTheApp(String name) throws InterruptedException {
        CategoryRoutes catalog = CategoryRoutes.of(fx.backend);
        catalog.addService(fx.account.get("user"), catalog.addCategory(0, "Health"), "Yoga");
        Intent intent = new Intent(fx.app, ProfessionalCreateEventActivity.class).putExtra("EXTRA_DATE", Catalog.day(0))
                .putExtra("EXTRA_USER", fx.account.get("user"));
        ProfessionalCreateEventActivity form = EventForm.open(intent);
        EventForm.fill(form, name, 9, 10, "0");
        EventForm.submit(form);
        return String.valueOf(catalog.eventPks().get(0));
    }

    @Test
    public void proOpensEventRoomAndRunsItsFloorAndMicrophones() throws Exception {
        fx = new CallFixture();
        fx.account.put("sippro", "pro" + fx.account.get("user"));
        fx.switchToPro();
        fx.register();
        String event = createEventInTheApp("Morning yoga");
        SipServer.RemoteAccount bob = new SipServer.RemoteAccount("std2000");
        bob.register();

        TestSupport.inject(EventConferenceSipService.class).startConferenceEvent(event);
        fx.awaitUntil(() -> shadowOf(fx.app).peekNextStartedActivity() != null);
        ActivityController<CallingActivity> screen = fx.nextCallingScreen();
        String room = screen.get().getRemoteSipId();
        Conference conference = TestSupport.inject(ConferenceService.class).getConference(room);
        assertTrue(conference.isOwner());
        assertTrue(conference.isVideoConference());
        fx.awaitUntil(() -> current(screen) instanceof ActiveProEventConferenceCallFragment);
        assertTrue(current(screen) instanceof ActiveProEventConferenceCallFragment);

        bob.sendMessage("conf_manager", "application/json", "#reqev " + event);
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
        // The app sends its messages on several threads, so each click's command is awaited before the next.
        for (String arg : new String[] {"unmute", "mute"}) {
            voice.performClick();
            fx.awaitUntil(() -> {
                try {
                    return arg.equals(reply(bob, "aconf").get("arg"));
                } catch (Exception e) {
                    return false;
                }
            });
        }
        assertEquals(bob.user, reply(bob, "aconf").get("sip"));
        assertEquals("mute", reply(bob, "aconf").get("arg"));

        // Carl joins too; bob is unmuted, and then his row is reused to show carl, as a scrolled list does.
        SipServer.RemoteAccount carl = new SipServer.RemoteAccount("std2001");
        carl.register();
        carl.sendMessage("conf_manager", "application/json", "#reqev " + event);
        awaitReply(carl, "reqev");
        carl.sendMessage(room, "application/json", "#avjoin");
        fx.awaitUntil(() -> members.getAdapter().getCount() == 2);
        voice.performClick();
        assertEquals("unmute", awaitReply(carl, "aconf").get("arg"));
        members.getAdapter().getView(1, row, members);
        voice.performClick();
        fx.awaitUntil(() -> {
            try {
                return carl.user.equals(reply(carl, "aconf").get("sip"));
            } catch (Exception e) {
                return false;
            }
        });
        fx.settle();
        assertEquals("only the clicks reach the room, for the user each row shows", 2,
                new ArrayList<>(carl.messages).stream().filter(m -> m[2].contains("\"cmd\":\"aconf\"")).count());
    }

    @Test
    public void participantJoinsTheOpenEventRoom() throws Exception {
        fx = CallFixture.registered();
        // A professional's other client posts an event of today and opens its room.
        Map<String, String> pia = fx.backend.addAccount("pia@mail.example", "secret1", "Pia", "Ray", "+449876543");
        pia.put("sippro", "pro" + pia.get("user"));
        CategoryRoutes catalog = CategoryRoutes.of(fx.backend);
        String service = catalog.addService(pia.get("user"), catalog.addCategory(0, "Talks"), "Evening talks");
        String eventPk = String.valueOf(Catalog.postEvent(fx.backend, pia.get("user"), service, "Evening talk",
                Catalog.day(0), "0000", "2359", "0"));
        SipServer.RemoteAccount pro = new SipServer.RemoteAccount(pia.get("sippro"));
        pro.register();
        pro.sendMessage("conf_manager", "application/json", "#reqev " + eventPk);
        String room = (String) awaitReply(pro, "reqev").get("room");
        assertNotNull(room);

        EventDetails event = new EventDetails();
        event.setEventPk(eventPk);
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
