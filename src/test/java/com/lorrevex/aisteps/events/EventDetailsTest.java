package com.lorrevex.aisteps.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.db.entity.messages.UndeliveredMessage;
import com.lorrevex.aisteps.db.helper.UndeliveredMessageDbHelper;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.sip.conference.EventConferenceSipService;
import com.lorrevex.aisteps.ui.events.EventDetailsActivity;
import com.lorrevex.aisteps.ui.events.ProfessionalCreateEventActivity;

import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.CategoryRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppLog;

/** One event's screen: booking and unbooking, joining, and its professional's start, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailsTest {

    private Backend backend;
    private CategoryRoutes catalog;
    private Map<String, String> pro;
    private Map<String, String> sam;
    private String service;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        catalog = CategoryRoutes.of(backend);
        pro = LoggedIn.account(backend, "Pia", true);
        service = catalog.addService(pro.get("user"), catalog.addCategory(0, "Health"), "Yoga");
        sam = LoggedIn.account(backend, "Sam", false);
        sam.put("available_std", "20.00");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private int event(String name, int day, String from, String till, String price) throws Exception {
        return Catalog.postEvent(backend, pro.get("user"), service, name, Catalog.day(day), from, till, price);
    }

    private EventDetailsActivity open(int event) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity.class)
                .putExtra("EXTRA_EVENT_PK", event);
        EventDetailsActivity activity = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> ((TextView) activity.findViewById(R.id.event_detail_name))
                .getText().length() > 0);
        return activity;
    }

    private static void confirm(BooleanSupplier answered) throws InterruptedException {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(answered);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean shown(EventDetailsActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean receiverFor(String action) {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }

    private static boolean queuedForConferenceManager(String text) throws Exception {
        for (UndeliveredMessage m : new UndeliveredMessageDbHelper(RuntimeEnvironment.getApplication())
                .getUndeliveredMessageDao().queryForAll()) {
            if ("conf_manager".equals(m.getRemoteSipId()) && text.equals(m.getMessageText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void standardUserBooksAndUnbooksAnEvent() throws Exception {
        int event = event("Sunrise flow", 1, "0900", "1000", "5");
        LoggedIn.as(sam, false);
        EventDetailsActivity activity = open(event);
        assertTrue(shown(activity, R.id.event_detail_button_book));

        activity.findViewById(R.id.event_detail_button_book).performClick();
        confirm(() -> shown(activity, R.id.event_detail_unbook));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.successfully_subscribed)));
        assertTrue(catalog.event(event).subscribers.contains(sam.get("user")));
        TextView subscribers = (TextView) activity.findViewById(R.id.event_detail_subscribers);
        TestSupport.idleUntil(() -> subscribers.getText().toString().startsWith("1 "));
        assertEquals("1 " + activity.getString(R.string.users), subscribers.getText().toString());

        activity.findViewById(R.id.event_detail_unbook).performClick();
        confirm(() -> shown(activity, R.id.event_detail_button_book));
        assertEquals(activity.getString(R.string.event_success_unsubscribe_message), toast());
        assertTrue(catalog.event(event).subscribers.isEmpty());
        assertFalse(shown(activity, R.id.event_detail_unbook));
    }

    @Test
    public void bookingIsRefusedWithoutCreditOrPlaces() throws Exception {
        int dear = event("Retreat", 1, "0900", "1000", "50");
        LoggedIn.as(sam, false);
        EventDetailsActivity activity = open(dear);
        activity.findViewById(R.id.event_detail_button_book).performClick();
        assertEquals(activity.getString(R.string.alert_no_credit_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        int full = event("Small class", 1, "1100", "1200", "5");
        catalog.event(full).fields.put("max_participants", "1");
        catalog.event(full).subscribers.add(pro.get("user") + "0");
        EventDetailsActivity second = open(full);
        second.findViewById(R.id.event_detail_button_book).performClick();
        // In debug mode the refusal shows the server's message, and never the success.
        AppLog.debugMode = true;
        try {
            confirm(() -> "The event is full".equals(toast()));
        } finally {
            AppLog.debugMode = false;
        }
        assertEquals("The event is full", toast());
        assertTrue(shown(second, R.id.event_detail_button_book));
        assertFalse(catalog.event(full).subscribers.contains(sam.get("user")));
    }

    @Test
    public void bookedUserJoinsOnlyWhileTheEventRuns() throws Exception {
        int running = event("All-day clinic", 0, "0000", "2359", "0");
        int later = event("Next week", 7, "0900", "1000", "0");
        catalog.event(running).subscribers.add(sam.get("user"));
        catalog.event(later).subscribers.add(sam.get("user"));
        LoggedIn.as(sam, false);

        open(later).findViewById(R.id.event_detail_join).performClick();
        assertEquals("You can't join the event at this time", ShadowToast.getTextOfLatestToast());
        assertFalse(receiverFor("ACTION_RECEIVED_REQEV_COMMAND"));

        open(running).findViewById(R.id.event_detail_join).performClick();
        assertTrue(receiverFor("ACTION_RECEIVED_REQEV_COMMAND"));
        TestSupport.idleUntil(() -> {
            try {
                return queuedForConferenceManager("#reqev " + running);
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(queuedForConferenceManager("#reqev " + running));
    }

    @Test
    public void professionalStartsEditsAndDeletesOwnEvent() throws Exception {
        int event = event("All-day clinic", 0, "0000", "2359", "0");
        LoggedIn.as(pro, true);
        EventDetailsActivity activity = open(event);
        assertFalse(shown(activity, R.id.event_detail_button_book));

        activity.findViewById(R.id.event_detail_start_event_conference).performClick();
        assertTrue(receiverFor("ACTION_REQEV_SUCCESSULL"));

        shadowOf(activity).clickMenuItem(1);
        Intent edit = LoggedIn.started(ProfessionalCreateEventActivity.class);
        assertEquals("All-day clinic", ((EventDetails) edit.getSerializableExtra("EXTRA_EVENT")).getName());

        shadowOf(activity).clickMenuItem(2);
        confirm(activity::isFinishing);
        assertNull(catalog.event(event));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eventTimeRulesAllowFiveMinutesEitherSide() throws Exception {
        LoggedIn.as(sam, false);
        EventConferenceSipService service = TestSupport.inject(EventConferenceSipService.class);
        long now = System.currentTimeMillis() / 1000 + ApplicationPreferences.getTimeZoneOffset() * 3600L;
        boolean[] redirected = new boolean[1];

        assertFalse(service.checkEventTime(times(now + 600, now + 4200), () -> redirected[0] = true));
        assertTrue(service.checkEventTime(times(now + 240, now + 3600), () -> redirected[0] = true));
        assertTrue(service.checkEventTime(times(now - 3600, now - 240), () -> redirected[0] = true));
        assertFalse(redirected[0]);
        assertFalse(service.checkEventTime(times(now - 3600, now - 600), () -> redirected[0] = true));
        assertTrue(redirected[0]);
    }

    private static EventDetails times(long start, long end) {
        EventDetails event = new EventDetails();
        event.setStartTimeUnix(start);
        event.setEndTimeUnix(end);
        return event;
    }
}
