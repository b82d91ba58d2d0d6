package com.lorrevex.aisteps.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.ui.activity.LoginActivity;
import com.lorrevex.aisteps.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** Steps that the account tests share: the login form, and waiting for the screen the app opens next. */
final class AccountFlow {

    private AccountFlow() {
    }

    /** Waits until the app starts an activity of the given class, and gives its intent. */
    static Intent awaitStarted(Class<?> type) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] found = new Intent[1];
        // Up to three waits: the first login of a run loads many classes, slow on small machines.
        for (int wait = 0; wait < 3 && found[0] == null; wait++) {
            TestSupport.idleUntil(() -> {
                for (Intent intent; found[0] == null && (intent = app.getNextStartedActivity()) != null; ) {
                    if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                        found[0] = intent;
                    }
                }
                return found[0] != null;
            });
        }
        assertNotNull(type.getSimpleName() + " was not started", found[0]);
        return found[0];
    }

    /** Waits until the app shows an alert with the given message; gives the latest alert's message. */
    static String awaitAlert(String message) throws InterruptedException {
        for (int wait = 0; wait < 3 && !message.equals(latestAlertMessage()); wait++) {
            TestSupport.idleUntil(() -> message.equals(latestAlertMessage()));
        }
        return latestAlertMessage();
    }

    private static String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Opens the login screen, as the launcher does. */
    static LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the e-mail and password into the login form and taps login. */
    static void submitLogin(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.loginClick(activity.findViewById(R.id.login_password));
    }

    /** Logs in by e-mail from the login screen and opens the main screen the app starts. */
    static MainActivity loginToMain(String email, String password) throws InterruptedException {
        submitLogin(openLogin(), email, password);
        Intent main = awaitStarted(MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, main).setup().visible().get();
    }

    /** The text fields of a dialog, in layout order. */
    static List<EditText> editTexts(Dialog dialog) {
        List<EditText> out = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
