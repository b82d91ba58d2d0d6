package com.lorrevex.aisteps.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Switch;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.ui.activity.LoginActivity;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.settings.GeneralSettingsActivity;
import com.lorrevex.aisteps.user.UserService;

import backend.Backend;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.TwitterSessionStore;

/**
 * Auto-login: the login screen logs in again with the stored e-mail and AI token when the last login
 * succeeded and the auto-login setting is on, at its start and when the network comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    private Backend backend;
    private UserService userService;
    private String firstSession;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441234567");
        AccountFlow.submitLogin(AccountFlow.openLogin(), "ann@mail.example", "secret1");
        AccountFlow.awaitStarted(MainActivity.class);
        userService = TestSupport.inject(UserService.class);
        firstSession = userService.getSessionId();
        // A new start of the app: nothing in memory, the preferences as the last run left them.
        userService.stdAccount = null;
        userService.proAccount = null;
        userService.currentAccount = null;
        ShadowDialog.reset();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void startLogsInWithStoredTokenAndOpensMainScreen() throws Exception {
        AccountFlow.openLogin();

        AccountFlow.awaitStarted(MainActivity.class);
        assertTrue(userService.isLoggedIn());
        assertNotEquals(firstSession, userService.getSessionId());
        assertEquals("ann@mail.example", userService.currentAccount.email);
    }

    @Test
    public void autoLoginSwitchedOffInSettingsShowsTheForm() throws Exception {
        GeneralSettingsActivity settings = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        ((Switch) settings.findViewById(R.id.auto_login_switch)).setChecked(false);
        settings.findViewById(R.id.save_btn).performClick();

        LoginActivity activity = AccountFlow.openLogin();

        assertTrue(activity.findViewById(R.id.login_email).isShown());
        // No "logging in" progress: no request was sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(userService.isLoggedIn());
    }

    @Test
    public void twitterUserWithoutKeptTwitterSessionGetsTheForm() throws Exception {
        // The last login was with Twitter, but Twitter kept no session for this start.
        userService.settings.preferences.edit().putString("TWITTER_ID", "100001").commit();
        TwitterSessionStore.getInstance().setActiveSession(null);

        LoginActivity activity = AccountFlow.openLogin();

        assertTrue(activity.findViewById(R.id.login_email).isShown());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(userService.isLoggedIn());
    }

    @Test
    public void reconnectRetriesTheLoginThatFailedOffline() throws Exception {
        String backendUrl = System.getProperty("aisteps.backend");
        int deadPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        System.setProperty("aisteps.backend", "http://127.0.0.1:" + deadPort);
        LoginActivity activity = AccountFlow.openLogin();
        String failed = activity.getString(R.string.email_password_incorrect);
        assertEquals(failed, AccountFlow.awaitAlert(failed));
        assertFalse(userService.isLoggedIn());

        setNetwork(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show_no_con).getVisibility());

        System.setProperty("aisteps.backend", backendUrl);
        setNetwork(true);
        assertEquals(View.GONE, activity.findViewById(R.id.show_no_con).getVisibility());
        AccountFlow.awaitStarted(MainActivity.class);
        assertTrue(userService.isLoggedIn());
    }

    /** The system's network state changes, and Android tells the app's receivers. */
    private static void setNetwork(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
