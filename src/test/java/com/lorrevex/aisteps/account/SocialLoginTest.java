package com.lorrevex.aisteps.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.Session;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.ui.activity.ConfirmActivity;
import com.lorrevex.aisteps.ui.activity.FacebookTwitterRegistrationActivity;
import com.lorrevex.aisteps.ui.activity.LoginActivity;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.user.UserService;

import backend.Backend;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Log in with Facebook or Twitter: the sign-in buttons hand their token to the app, the backend
 * has no account for it, so the app opens its social registration form; after the code is
 * confirmed the account exists and the next start logs in with the same token.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        Session.setActiveSession(null);
        backend = Backend.start(0);
    }

    @After
    public void tearDown() {
        backend.stop();
        Session.setActiveSession(null);
    }

    /** Taps a sign-in button and types the token(s) into its dialog. */
    private static void signIn(LoginActivity login, int button, String... tokens) {
        login.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = AccountFlow.editTexts(dialog);
        for (int i = 0; i < tokens.length; i++) {
            fields.get(i).setText(tokens[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Fills the social registration form, confirms the code, and waits for the main screen. */
    private Map<String, String> registerAndConfirm(Intent registration, String email) throws Exception {
        FacebookTwitterRegistrationActivity form = Robolectric.buildActivity(FacebookTwitterRegistrationActivity.class,
                registration).setup().visible().get();
        ((EditText) form.findViewById(R.id.fbregister_contact_name_et)).setText(email);
        ((EditText) form.findViewById(R.id.fbregister_contact_firstname_et)).setText("Cy");
        ((EditText) form.findViewById(R.id.fbregister_contact_lastname_et)).setText("Do");
        Spinner spinner = form.findViewById(R.id.fbregister_country_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if ("Germany".equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i, false);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.fbregister_mobile_et)).append("1512345");
        form.findViewById(R.id.fbregister_validate_iw).performClick();

        ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class,
                AccountFlow.awaitStarted(ConfirmActivity.class)).setup().get();
        RegisterTest.enterCode(confirm, backend.sentCodes.get("+491512345").get("email_code"));
        AccountFlow.awaitStarted(MainActivity.class);
        return backend.findAccount("email", email);
    }

    /** A new start of the app (nothing in memory), which logs in again by itself. */
    private static UserService restartAndAutoLogin() throws Exception {
        UserService userService = TestSupport.inject(UserService.class);
        userService.stdAccount = null;
        userService.proAccount = null;
        userService.currentAccount = null;
        AccountFlow.openLogin();
        AccountFlow.awaitStarted(MainActivity.class);
        return userService;
    }

    @Test
    public void facebookTokenWithoutAccountRegistersThenLogsIn() throws Exception {
        signIn(AccountFlow.openLogin(), R.id.login_facebook, "fb-token-cy");

        Intent registration = AccountFlow.awaitStarted(FacebookTwitterRegistrationActivity.class);
        assertEquals("fb-token-cy", registration.getStringExtra("EXTRA_FACEBOOK_TOKEN"));
        Map<String, String> account = registerAndConfirm(registration, "cy@mail.example");
        assertNotNull(account.get("facebook_id"));
        assertEquals("fb-token-cy", account.get("fb_token"));
        assertTrue(TestSupport.inject(UserService.class).isLoggedIn());

        UserService userService = restartAndAutoLogin();
        assertEquals(account.get("user"), userService.getUserId());
        assertEquals(account.get("facebook_id"), userService.getFacebookId());
    }

    @Test
    public void facebookLoginAnsweredWithoutUserDataEndsTheAttempt() throws Exception {
        AtomicBoolean asked = new AtomicBoolean();
        Backend.Reply noUser = new Backend.Reply(200, Collections.singletonMap("status", 0));
        backend.route("/api/v3/customers/login/facebook", (method, path, p) -> {
            asked.set(true);
            return noUser;
        });
        signIn(AccountFlow.openLogin(), R.id.login_facebook, "fb-token-cy");
        assertTrue("logging in", ShadowDialog.getLatestDialog().isShowing());

        TestSupport.idleUntil(() -> asked.get() && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(TestSupport.inject(UserService.class).isLoggedIn());
    }

    @Test
    public void twitterTokenWithoutAccountRegistersThenLogsIn() throws Exception {
        signIn(AccountFlow.openLogin(), R.id.login_twitter, "tw-token-cy", "tw-secret-cy");

        Intent registration = AccountFlow.awaitStarted(FacebookTwitterRegistrationActivity.class);
        assertEquals("tw-secret-cy", registration.getStringExtra("EXTRA_TWITTER_SECRET"));
        Map<String, String> account = registerAndConfirm(registration, "cy@mail.example");
        assertNotNull(account.get("twitter_id"));
        assertEquals("tw-token-cy", account.get("twitter_access_token"));

        UserService userService = restartAndAutoLogin();
        assertEquals(account.get("user"), userService.getUserId());
        assertEquals(account.get("twitter_id"), userService.getTwitterId());
    }
}
