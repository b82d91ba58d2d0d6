package com.lorrevex.aisteps.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.core.LoginService;
import com.lorrevex.aisteps.core.LoginService$1;
import com.lorrevex.aisteps.core.service.BackgroundApplicationService;
import com.lorrevex.aisteps.core.service.GoOfflineIntentService;
import com.lorrevex.aisteps.core.service.GoOnlineIntentService;
import com.lorrevex.aisteps.core.service.HttpReRegistrationService;
import com.lorrevex.aisteps.enums.PresenceState;
import com.lorrevex.aisteps.rest.LoginRegisterWebService;
import com.lorrevex.aisteps.sip.impl.pjsip.service.PjsipRegisterSipIntentService;
import com.lorrevex.aisteps.sip.impl.pjsip.service.PjsipSipServiceAisteps;
import com.lorrevex.aisteps.user.UserService;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.SipServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The app's SIP life through its own services: register after login, keep alive, offline and online, stop. */
@RunWith(RobolectricTestRunner.class)
public class SipLifeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppServices services = new AppServices();
    private Backend backend;
    private Map<String, String> ann;
    private String annSip;
    private UserService userService;

    @Before
    public void setUp() throws Exception {
        SipServer.get().reset();
        backend = Backend.start(0);
        ann = backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441234567");
        annSip = ann.get("sipstd");
        userService = TestSupport.inject(UserService.class);
    }

    @After
    public void tearDown() {
        services.destroyAll();
        backend.stop();
        SipServer.get().reset();
    }

    private void logIn() throws InterruptedException {
        LoginService loginService = TestSupport.inject(LoginService.class);
        loginService.webService.loginWithEmail("ann@mail.example", "secret1", new LoginService$1(loginService), e -> { });
        TestSupport.idleUntil(userService::isLoggedIn);
    }

    private void logInAndRegister() throws InterruptedException {
        logIn();
        services.runUntil(() -> SipServer.get().isRegistered(annSip) && "Online".equals(statusText()));
        assertTrue(SipServer.get().isRegistered(annSip));
    }

    /** Text of the app's status notification (online, offline, connecting), or null. */
    private String statusText() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(19833900);
        return n == null ? null : String.valueOf(shadowOf(n).getContentText());
    }

    private List<ScheduledAlarm> alarmsFor(Class<?> service) {
        List<ScheduledAlarm> found = new ArrayList<>();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** The alarm for the service goes off, as after its interval. */
    private void fireAlarm(Class<?> service) {
        List<ScheduledAlarm> alarms = alarmsFor(service);
        assertEquals(1, alarms.size());
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms.get(0));
    }

    @Test
    public void afterLoginTheAccountRegistersAndTheAppShowsItOnline() throws Exception {
        logIn();
        services.runUntil(() -> "Online".equals(statusText()));

        assertTrue(SipServer.get().isRegistered(annSip));
        assertEquals("Online", statusText());
    }

    @Test
    public void aRefusedRegistrationIsReportedAsFailedAndTheAppShowsOffline() throws Exception {
        SipServer.get().setRegistrationAnswer(annSip, 403);
        logIn();
        services.runUntil(() -> statusText() != null);
        services.settle();

        assertFalse(SipServer.get().isRegistered(annSip));
        assertEquals("Offline", statusText());
    }

    @Test
    public void theReRegistrationAlarmRegistersAgainAnAccountTheServerDropped() throws Exception {
        logInAndRegister();
        assertEquals(840000L, alarmsFor(PjsipRegisterSipIntentService.class).get(0).interval);
        SipServer.get().reset();

        fireAlarm(PjsipRegisterSipIntentService.class);
        services.runUntil(() -> SipServer.get().isRegistered(annSip));

        assertTrue(SipServer.get().isRegistered(annSip));
    }

    @Test
    public void thePresenceUpdateReachesTheBackendAndBringsInNewContactRequests() throws Exception {
        logInAndRegister();
        Map<String, String> bob = backend.addAccount("bob@mail.example", "secret2", "Bob", "Ray", "+449876543");
        try (InputStream in = new URL(backend.url() + "/app/rest/contact.php?format=json&action=insert&user="
                + bob.get("user") + "&sip=" + annSip + "&type=std&api_version=2").openStream()) {
            in.readAllBytes();
        }
        userService.setPresenceState(PresenceState.BUSY, true);

        assertEquals(10000L, alarmsFor(HttpReRegistrationService.class).get(0).interval);
        fireAlarm(HttpReRegistrationService.class);
        services.runUntil(() -> contactRequestBroadcast() != null);

        assertEquals("3", ann.get("status_std"));
        assertEquals(List.of(bob.get("sipstd")), contactRequestBroadcast().getStringArrayListExtra("EXTRA_NEW_RECENT_EVENT_LIST"));
    }

    private Intent contactRequestBroadcast() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("ACTION_RECENT_CONTACTS_ADDED".equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void aRejectedPresenceUpdateLogsInAgainAndTheNextUpdateGoesThrough() throws Exception {
        logInAndRegister();
        // Logging in elsewhere ends the app's session at the backend.
        TestSupport.inject(LoginRegisterWebService.class).loginWithEmail("ann@mail.example", "secret1", r -> { }, e -> { });
        TestSupport.idleUntil(() -> !ann.get("sid").equals(userService.getHttpSession()));

        fireAlarm(HttpReRegistrationService.class);
        String otherSession = ann.get("sid");
        services.runUntil(() -> !otherSession.equals(ann.get("sid")) && ann.get("sid").equals(userService.getHttpSession()));
        assertEquals(ann.get("sid"), userService.getHttpSession());

        userService.setPresenceState(PresenceState.AWAY, true);
        fireAlarm(HttpReRegistrationService.class);
        services.runUntil(() -> "2".equals(ann.get("status_std")));
        assertEquals("2", ann.get("status_std"));
    }

    @Test
    public void goingOfflineUnregistersAndGoingOnlineRegistersAgain() throws Exception {
        logInAndRegister();

        app.startService(new Intent(app, GoOfflineIntentService.class));
        services.runUntil(() -> "Offline".equals(statusText()));
        assertFalse(SipServer.get().isRegistered(annSip));
        assertEquals("Offline", statusText());

        app.startService(new Intent(app, GoOnlineIntentService.class)
                .putExtra("EXTRA_CURRENT_PRESENCE_STATUS", PresenceState.ONLINE));
        services.runUntil(() -> SipServer.get().isRegistered(annSip) && "Online".equals(statusText()));
        assertTrue(SipServer.get().isRegistered(annSip));
        assertEquals("Online", statusText());
    }

    @Test
    public void logoutUnregistersAndStopsTheSipServiceAndItsAlarms() throws Exception {
        logInAndRegister();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        userService.logout(activity);
        services.runUntil(() -> !SipServer.get().isRegistered(annSip));
        services.settle();

        assertFalse(SipServer.get().isRegistered(annSip));
        assertNull(services.get(PjsipSipServiceAisteps.class));
        assertTrue(alarmsFor(PjsipRegisterSipIntentService.class).isEmpty());
        assertTrue(alarmsFor(HttpReRegistrationService.class).isEmpty());
    }

    @Test
    public void removingTheTaskStopsSipUntilTheRestartAlarmBringsItBack() throws Exception {
        logInAndRegister();

        services.get(BackgroundApplicationService.class).onTaskRemoved(new Intent());
        services.runUntil(() -> !SipServer.get().isRegistered(annSip));
        assertNull(services.get(PjsipSipServiceAisteps.class));
        assertFalse(SipServer.get().isRegistered(annSip));

        fireAlarm(BackgroundApplicationService.class);
        services.runUntil(() -> SipServer.get().isRegistered(annSip));
        assertTrue(SipServer.get().isRegistered(annSip));
    }
}
