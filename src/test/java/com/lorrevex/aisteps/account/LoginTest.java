package com.lorrevex.aisteps.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.ui.activity.LoginActivity;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.user.UserService;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Log in by e-mail and password from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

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
    public void rightPasswordLogsInAndOpensMainScreen() throws Exception {
        LoginActivity activity = AccountFlow.openLogin();
        AccountFlow.submitLogin(activity, "ann@mail.example", "secret1");

        AccountFlow.awaitStarted(MainActivity.class);
        UserService userService = TestSupport.inject(UserService.class);
        assertTrue(userService.isLoggedIn());
        assertTrue(userService.wasLastLoginSuccessful());
        assertEquals("Ann Lee", userService.getDisplayName());
        assertEquals(backend.findAccount("email", "ann@mail.example").get("sid"), userService.getSessionId());
        assertEquals("127.0.0.1", userService.settings.preferences.getString("PREF_TURN_HOST", null));
    }

    @Test
    public void wrongPasswordShowsIncorrectMessage() throws Exception {
        LoginActivity activity = AccountFlow.openLogin();
        AccountFlow.submitLogin(activity, "ann@mail.example", "wrong");

        String incorrect = activity.getString(R.string.email_password_incorrect);
        assertEquals(incorrect, AccountFlow.awaitAlert(incorrect));
        assertFalse(TestSupport.inject(UserService.class).isLoggedIn());
    }

    @Test
    public void emptyOrMalformedEmailIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivity activity = AccountFlow.openLogin();
        EditText email = activity.findViewById(R.id.login_email);

        AccountFlow.submitLogin(activity, "", "secret1");
        assertNotNull(email.getError());

        AccountFlow.submitLogin(activity, "ann.mail.example", "secret1");
        assertEquals(activity.getString(R.string.reg_email_invalid_message), email.getError().toString());

        // No "logging in" progress dialog: the login request was never sent.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
