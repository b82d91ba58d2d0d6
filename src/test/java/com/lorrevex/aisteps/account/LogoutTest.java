package com.lorrevex.aisteps.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.user.UserService;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Log out from the drawer keeping auto-login: the session ends and the app closes; the next start
 * logs in again by itself. (Logging out without auto-login is in RegisterTest's whole path.)
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441234567");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void keepingAutoLoginEndsTheSessionAndTheNextStartLogsIn() throws Exception {
        MainActivity main = AccountFlow.loginToMain("ann@mail.example", "secret1");

        main.findViewById(R.id.left_panel_layout_logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((CheckBox) dialog.findViewById(R.id.logout_checkbox)).isChecked());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        UserService userService = TestSupport.inject(UserService.class);
        assertTrue(main.isFinishing());
        assertFalse(userService.isLoggedIn());
        assertNull(userService.getSessionId());

        AccountFlow.openLogin();
        AccountFlow.awaitStarted(MainActivity.class);
        assertTrue(userService.isLoggedIn());
    }
}
