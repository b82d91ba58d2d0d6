package com.lorrevex.aisteps.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.core.LoginService;
import com.lorrevex.aisteps.core.LoginService$1;
import com.lorrevex.aisteps.core.service.GoOfflineIntentService;
import com.lorrevex.aisteps.sip.AppServices;
import com.lorrevex.aisteps.ui.activity.LoginActivity;
import com.lorrevex.aisteps.ui.communication.chat.activity.ChatActivity;

import java.util.Map;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.SipServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's notifications and the screens they open: a message (its chat), going offline and an
 * upload (the app's start). The missed call's, which opens recents, is in RecentsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppServices services = new AppServices();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private Backend backend;
    private Map<String, String> ann;
    private SipServer.RemoteAccount bob;

    @Before
    public void setUp() throws Exception {
        SipServer.get().reset();
        backend = Backend.start(0);
        ann = backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441234567");
        bob = new SipServer.RemoteAccount(backend.addAccount("bob@mail.example", "secret2", "Bob", "Ray", "+449876543").get("sipstd"));
        bob.register();
        LoginService loginService = TestSupport.inject(LoginService.class);
        loginService.webService.loginWithEmail("ann@mail.example", "secret1", new LoginService$1(loginService), e -> { });
        services.runUntil(() -> SipServer.get().isRegistered(ann.get("sipstd")));
    }

    @After
    public void tearDown() {
        services.destroyAll();
        backend.stop();
        SipServer.get().reset();
    }

    private Notification notification(int id) {
        return shadowOf(manager).getNotification(id);
    }

    /** The screen a tap on the notification opens. */
    private static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aMessageIsNotifiedAndOpensItsChat() throws Exception {
        assertEquals(200, bob.sendMessage(ann.get("sipstd"), "text/plain", "Hi Ann"));
        services.runUntil(() -> notification(19833896) != null);

        Notification message = notification(19833896);
        assertEquals("Hi Ann", String.valueOf(shadowOf(message).getContentText()));
        assertNotNull(manager.getNotificationChannel(message.getChannelId()));
        assertEquals(ChatActivity.class.getName(), opens(message).getComponent().getClassName());
        assertEquals(bob.user, opens(message).getStringExtra("EXTRA_REMOTE_SIP_ID"));
    }

    @Test
    public void aMessageForTheChatOnScreenIsNotNotified() throws Exception {
        // An open chat with Bob filters so (AbstractChatFragment.accept).
        TestSupport.inject(NotificationService.class).notificationFilters.add(item -> item.sipId.equals(bob.user));

        assertEquals(200, bob.sendMessage(ann.get("sipstd"), "text/plain", "Hi Ann"));
        services.settle();

        assertNull(notification(19833896));
    }

    @Test
    public void goingOfflineIsNotifiedAndOpensTheApp() throws Exception {
        app.startService(new Intent(app, GoOfflineIntentService.class));
        services.runUntil(() -> notification(19833900) != null
                && "Offline".equals(String.valueOf(shadowOf(notification(19833900)).getContentText())));

        assertEquals(LoginActivity.class.getName(), opens(notification(19833900)).getComponent().getClassName());
    }

    @Test
    public void anUploadsProgressIsNotifiedInOnePlace() {
        // As WritePostActivity reports the files of a post it uploads.
        NotificationService notifications = TestSupport.inject(NotificationService.class);
        notifications.getUploadNotification().setProgress(3, 1, false).setContentText("1 of 3");
        notifications.notificationManager.notify(19833903, notifications.getUploadNotification().build());
        notifications.getUploadNotification().setProgress(3, 2, false).setContentText("2 of 3");
        notifications.notificationManager.notify(19833903, notifications.getUploadNotification().build());

        assertEquals("2 of 3", String.valueOf(shadowOf(notification(19833903)).getContentText()));
        assertEquals(LoginActivity.class.getName(), opens(notification(19833903)).getComponent().getClassName());
    }
}
