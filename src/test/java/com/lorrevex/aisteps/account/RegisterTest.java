package com.lorrevex.aisteps.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.ui.activity.ConfirmActivity;
import com.lorrevex.aisteps.ui.activity.LoginActivity;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.activity.RegisterActivity;
import com.lorrevex.aisteps.user.UserService;

import backend.Backend;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register by e-mail: the form, the code sent by SMS and e-mail, the confirmation, the new account. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** From the login screen's "register" to the filled form; country picked before the mobile number. */
    static RegisterActivity fillForm(String email, String password, String country, String mobile) throws Exception {
        LoginActivity login = AccountFlow.openLogin();
        login.registerClick(login.findViewById(R.id.login_email));
        Intent register = AccountFlow.awaitStarted(RegisterActivity.class);
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, register).setup().visible().get();
        ((EditText) activity.findViewById(R.id.register_contact_name_et)).setText(email);
        ((EditText) activity.findViewById(R.id.register_contact_pass_et)).setText(password);
        ((EditText) activity.findViewById(R.id.register_contact_firstname_et)).setText("Bob");
        ((EditText) activity.findViewById(R.id.register_contact_lastname_et)).setText("Ray");
        if (country != null) {
            Spinner spinner = activity.findViewById(R.id.register_country_spinner);
            for (int i = 0; i < spinner.getCount(); i++) {
                if (country.equals(spinner.getItemAtPosition(i))) {
                    spinner.setSelection(i, false);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        EditText mobileField = activity.findViewById(R.id.register_mobile_et);
        mobileField.setText(mobileField.getText() + mobile);
        return activity;
    }

    /** Taps "validate" and waits for the confirmation screen, which it opens. */
    static ConfirmActivity submitForConfirmation(RegisterActivity activity) throws Exception {
        activity.findViewById(R.id.register_validate_iw).performClick();
        Intent confirm = AccountFlow.awaitStarted(ConfirmActivity.class);
        assertTrue(activity.isFinishing());
        return Robolectric.buildActivity(ConfirmActivity.class, confirm).setup().get();
    }

    static void enterCode(ConfirmActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.register_conf_code_et)).setText(code);
        activity.findViewById(R.id.register_conf_agree_iw).performClick();
    }

    /**
     * The whole path: registered through the app's own screens (the code read from the
     * stand-in), then logged out from the drawer without auto-login, and logged in again by e-mail.
     */
    @Test
    public void registeredUserLandsOnMainLogsOutAndLogsInAgainByEmail() throws Exception {
        ConfirmActivity confirm = submitForConfirmation(fillForm("bob@mail.example", "secret12", "United Kingdom", "7700900"));
        assertEquals(confirm.getString(R.string.verification_code_info, "+447700900"),
                ((TextView) confirm.findViewById(R.id.register_conf_code_info)).getText().toString());

        enterCode(confirm, backend.sentCodes.get("+447700900").get("mobile_code"));
        Intent mainIntent = AccountFlow.awaitStarted(MainActivity.class);

        Map<String, String> account = backend.findAccount("email", "bob@mail.example");
        assertEquals("GB", account.get("country"));
        UserService userService = TestSupport.inject(UserService.class);
        assertTrue(userService.isLoggedIn());
        assertEquals(account.get("user"), userService.getUserId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        main.findViewById(R.id.left_panel_layout_logout).performClick();
        AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) logout.findViewById(R.id.logout_checkbox)).performClick();
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AccountFlow.awaitStarted(LoginActivity.class);
        assertNull(userService.currentAccount);
        assertNull(userService.getSessionId());
        ShadowDialog.reset();
        LoginActivity login = AccountFlow.openLogin();
        assertNull("no auto-login after logging out without it", ShadowDialog.getLatestDialog());

        AccountFlow.submitLogin(login, "bob@mail.example", "secret12");
        main = Robolectric.buildActivity(MainActivity.class, AccountFlow.awaitStarted(MainActivity.class)).setup().get();
        assertEquals("Bob Ray", ((TextView) main.findViewById(R.id.left_panel_profile_username)).getText().toString());
    }

    @Test
    public void wrongCodeShowsInvalidAndCreatesNoAccount() throws Exception {
        ConfirmActivity confirm = submitForConfirmation(fillForm("bob@mail.example", "secret12", "United Kingdom", "7700900"));

        enterCode(confirm, "0");

        String invalid = confirm.getString(R.string.verification_code_invalid);
        assertEquals(invalid, AccountFlow.awaitAlert(invalid));
        assertNull(backend.findAccount("email", "bob@mail.example"));
    }

    @Test
    public void refusedAccountCreationClosesTheLoadingDialog() throws Exception {
        ConfirmActivity confirm = submitForConfirmation(fillForm("bob@mail.example", "secret12", "United Kingdom", "7700900"));
        // The address is taken by someone else between the check and the confirmation.
        backend.addAccount("bob@mail.example", "other12", "Bob", "Old", "+449999");

        enterCode(confirm, backend.sentCodes.get("+447700900").get("email_code"));

        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(TestSupport.inject(UserService.class).isLoggedIn());
    }

    @Test
    public void usedEmailIsRefusedByTheServerCheck() throws Exception {
        backend.addAccount("bob@mail.example", "other12", "Bob", "Old", "+449999");
        RegisterActivity activity = fillForm("bob@mail.example", "secret12", "United Kingdom", "7700900");

        activity.findViewById(R.id.register_validate_iw).performClick();

        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().length() > 0);
        assertEquals(activity.getString(R.string.reg_email_in_use_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(backend.sentCodes.isEmpty());
    }

    @Test
    public void keyboardNextOnTheMobileFieldDoesNotSubmit() throws Exception {
        RegisterActivity activity = fillForm("bob@mail.example", "secret12", "United Kingdom", "7700900");

        ((EditText) activity.findViewById(R.id.register_mobile_et)).onEditorAction(EditorInfo.IME_ACTION_NEXT);

        assertFalse(activity.isFinishing());
        // No "sending code" progress: nothing was sent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void formRulesRefuseShortPasswordAndMissingCountry() throws Exception {
        RegisterActivity activity = fillForm("bob@mail.example", "12345", "United Kingdom", "7700900");
        activity.findViewById(R.id.register_validate_iw).performClick();
        assertEquals(activity.getString(R.string.reg_password_invalid_message),
                ((EditText) activity.findViewById(R.id.register_contact_pass_et)).getError().toString());

        activity = fillForm("bob@mail.example", "secret12", null, "+447700900");
        activity.findViewById(R.id.register_validate_iw).performClick();
        assertEquals(activity.getString(R.string.select_your_country), ShadowToast.getTextOfLatestToast());

        // No "sending code" progress either time: nothing was sent.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
