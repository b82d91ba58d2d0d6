package com.lorrevex.aisteps.recents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.core.service.HttpReRegistrationService;
import com.lorrevex.aisteps.sip.AppServices;
import com.lorrevex.aisteps.ui.communication.chat.activity.ChatActivity;
import com.lorrevex.aisteps.ui.contacts.ContactConfirmActivity;
import com.lorrevex.aisteps.ui.activity.MainActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.SipServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Recents on the main screen: calls, chats and contact requests, their badges, refreshed from the server. */
@RunWith(RobolectricTestRunner.class)
public class RecentsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppServices services = new AppServices();
    private Backend backend;
    private Map<String, String> ann;
    private Map<String, String> bob;
    private SipServer.RemoteAccount bobPhone;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        SipServer.get().reset();
        backend = Backend.start(0);
        ann = backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441234567");
        bob = backend.addAccount("bob@mail.example", "secret2", "Bob", "Ray", "+449876543");
        bobPhone = new SipServer.RemoteAccount(bob.get("sipstd"));
        bobPhone.register();
    }

    @After
    public void tearDown() {
        // Paused, its polls stop (the contacts tab's presence); kept, answers still on the way find it.
        if (main != null) {
            main.pause();
        }
        services.destroyAll();
        backend.stop();
        SipServer.get().reset();
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Bob calls Ann and gives up before she answers. */
    private void missedCallFromBob() throws InterruptedException {
        SipServer.Call call = bobPhone.call(ann.get("sipstd"), false);
        services.runUntil(() -> !bobPhone.events.isEmpty());
        bobPhone.hangup(call);
        services.runUntil(call::isEnded);
    }

    @Test
    public void aMissedCallShowsInRecentsWithBadgesThatClearWhenItsNotificationOpensRecents() throws Exception {
        main = MainScreen.logIn(services, "ann@mail.example", "secret1", ann.get("sipstd"));
        MainActivity activity = main.get();

        missedCallFromBob();
        services.runUntil(() -> notification(19833895) != null);
        // The call screen asks for the recent calls when it closes (CallingActivity.onPause).
        app.sendBroadcast(new Intent("ACTION_REFRESH_RECENT_CALLS"));
        services.runUntil(() -> MainScreen.recentsTabBadge(activity) != null
                && MainScreen.recentsBadge(activity, R.id.recents_calls_btn) != null);

        assertEquals("1", MainScreen.recentsTabBadge(activity));
        assertEquals("1", MainScreen.recentsBadge(activity, R.id.recents_calls_btn));
        services.runUntil(() -> MainScreen.titles(activity, RecentCallEvent.class).equals(List.of("Bob Ray")));
        assertEquals(List.of("Bob Ray"), MainScreen.titles(activity, RecentCallEvent.class));

        main.newIntent(shadowOf(notification(19833895).contentIntent).getSavedIntent());
        services.runUntil(() -> MainScreen.recentsTabBadge(activity) == null
                && MainScreen.recentsBadge(activity, R.id.recents_calls_btn) == null);

        assertEquals(activity.pagerAdapter.recentIndex, activity.getActionBar().getSelectedNavigationIndex());
        assertNull(MainScreen.recentsTabBadge(activity));
        assertNull(MainScreen.recentsBadge(activity, R.id.recents_calls_btn));
        services.runUntil(() -> MainScreen.titles(activity, RecentCallEvent.class).equals(List.of("Bob Ray")));
        assertEquals(List.of("Bob Ray"), MainScreen.titles(activity, RecentCallEvent.class));
    }

    /** Shows the recents tab and one of its pages, as the user's taps do. */
    private static void showRecentsPage(MainActivity activity, int tabButtonId) {
        activity.getActionBar().getTabAt(activity.pagerAdapter.recentIndex).select();
        MainScreen.recents(activity).getView().findViewById(tabButtonId).performClick();
    }

    @Test
    public void chatsFromTheServerShowAsNewUntilTheirConversationIsOpened() throws Exception {
        Map<String, String> carl = backend.addAccount("carl@mail.example", "secret3", "Carl", "Fox", "+4411111");
        SipServer.RemoteAccount carlPhone = new SipServer.RemoteAccount(carl.get("sipstd"));
        carlPhone.register();
        // Ann's other device is online when Bob and Carl write to her.
        SipServer.RemoteAccount annTablet = new SipServer.RemoteAccount(ann.get("sipstd"));
        annTablet.register();
        assertEquals(200, bobPhone.sendMessage(ann.get("sipstd"), "text/plain", "Hi Ann"));
        assertEquals(200, carlPhone.sendMessage(ann.get("sipstd"), "text/plain", "Hello"));
        annTablet.unregister();

        main = MainScreen.logIn(services, "ann@mail.example", "secret1", ann.get("sipstd"));
        MainActivity activity = main.get();
        services.runUntil(() -> "2".equals(MainScreen.recentsBadge(activity, R.id.recents_chats_btn))
                && "2".equals(MainScreen.recentsTabBadge(activity)));
        assertEquals("2", MainScreen.recentsTabBadge(activity));
        showRecentsPage(activity, R.id.recents_chats_btn);
        services.settle();
        services.runUntil(() -> MainScreen.titles(activity, RecentChatEvent.class).equals(List.of("Carl Fox", "Bob Ray")));
        assertEquals(List.of("Carl Fox", "Bob Ray"), MainScreen.titles(activity, RecentChatEvent.class));

        MainScreen.tapRow(activity, RecentChatEvent.class, 1);
        Intent chat = MainScreen.started(ChatActivity.class);
        assertEquals(bob.get("sipstd"), chat.getStringExtra("EXTRA_REMOTE_SIP_ID"));
        // Back from the chat.
        services.settle();
        main.pause().resume();
        services.runUntil(() -> "1".equals(MainScreen.recentsBadge(activity, R.id.recents_chats_btn))
                && "1".equals(MainScreen.recentsTabBadge(activity)));

        assertEquals("1", MainScreen.recentsBadge(activity, R.id.recents_chats_btn));
        assertEquals("1", MainScreen.recentsTabBadge(activity));
    }

    @Test
    public void aContactRequestShowsUntilTheInvitesPageIsSeenAndOpensItsConfirmation() throws Exception {
        main = MainScreen.logIn(services, "ann@mail.example", "secret1", ann.get("sipstd"));
        MainActivity activity = main.get();
        try (InputStream in = new URL(backend.url() + "/app/rest/contact.php?format=json&action=insert&user="
                + bob.get("user") + "&sip=" + ann.get("sipstd") + "&type=std&api_version=2").openStream()) {
            in.readAllBytes();
        }
        // The next presence updates (every 10 s) bring the request in: the first one's contacts
        // fetch fails (500), the next one's is answered.
        boolean[] fetchFailed = new boolean[1];
        Backend.Route contacts = backend.route("/rest/contact.php");
        backend.route("/rest/contact.php?api_version=3", (method, path, p) -> {
            fetchFailed[0] = true;
            throw new IllegalStateException("contacts unavailable");
        });
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (int update = 0; update < 2; update++) {
            for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(HttpReRegistrationService.class.getName())) {
                    shadowOf(alarms).fireAlarm(alarm);
                }
            }
            services.runUntil(() -> fetchFailed[0]);
            services.settle();
            backend.route("/rest/contact.php?api_version=3", contacts);
        }
        services.runUntil(() -> MainScreen.recentsBadge(activity, R.id.recents_invites_btn) != null
                && MainScreen.recentsTabBadge(activity) != null);
        assertEquals("1", MainScreen.recentsBadge(activity, R.id.recents_invites_btn));
        assertEquals("1", MainScreen.recentsTabBadge(activity));

        showRecentsPage(activity, R.id.recents_invites_btn);
        services.runUntil(() -> MainScreen.recentsTabBadge(activity) == null
                && MainScreen.recentsBadge(activity, R.id.recents_invites_btn) == null);
        assertNull(MainScreen.recentsBadge(activity, R.id.recents_invites_btn));
        assertNull(MainScreen.recentsTabBadge(activity));
        services.runUntil(() -> MainScreen.titles(activity, RecentContactEvent.class).equals(List.of("Bob Ray")));
        assertEquals(List.of("Bob Ray"), MainScreen.titles(activity, RecentContactEvent.class));

        MainScreen.tapRow(activity, RecentContactEvent.class, 0);
        Intent confirm = MainScreen.started(ContactConfirmActivity.class);
        assertEquals(bob.get("sipstd"), confirm.getStringExtra("contactSip"));
    }

    @Test
    public void theCallsBadgeCountsCallersAndTheListGroupsEachCallersCalls() throws Exception {
        Map<String, String> carl = backend.addAccount("carl@mail.example", "secret3", "Carl", "Fox", "+4411111");
        SipServer.RemoteAccount carlPhone = new SipServer.RemoteAccount(carl.get("sipstd"));
        carlPhone.register();
        main = MainScreen.logIn(services, "ann@mail.example", "secret1", ann.get("sipstd"));
        MainActivity activity = main.get();

        missedCallFromBob();
        missedCallFromBob();
        SipServer.Call call = carlPhone.call(ann.get("sipstd"), false);
        services.runUntil(() -> !carlPhone.events.isEmpty());
        carlPhone.hangup(call);
        services.runUntil(call::isEnded);
        app.sendBroadcast(new Intent("ACTION_REFRESH_RECENT_CALLS"));
        services.runUntil(() -> "2".equals(MainScreen.recentsTabBadge(activity))
                && "2".equals(MainScreen.recentsBadge(activity, R.id.recents_calls_btn)));

        assertEquals("2", MainScreen.recentsBadge(activity, R.id.recents_calls_btn));
        services.runUntil(() -> MainScreen.titles(activity, RecentCallEvent.class).equals(List.of("Carl Fox", "Bob Ray (2)")));
        assertEquals(List.of("Carl Fox", "Bob Ray (2)"), MainScreen.titles(activity, RecentCallEvent.class));
    }
}
