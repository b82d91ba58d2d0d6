package com.lorrevex.aisteps.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.ui.activity.LoginActivity;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** "Troubles logging in": the recovery dialog asks the backend to send a password reset. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {

    private Backend backend;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441234567");
        activity = AccountFlow.openLogin();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the recovery dialog, types the address and taps OK; gives the dialog. */
    private Dialog recover(String email) {
        activity.onClickTroublesLoggingIn(activity.findViewById(R.id.login_email));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.recovery_pass_email)).setText(email);
        dialog.findViewById(R.id.dialogButtonOK_recovery).performClick();
        return dialog;
    }

    @Test
    public void knownEmailGetsResetAndToast() throws Exception {
        Dialog dialog = recover("ann@mail.example");

        String sent = activity.getString(R.string.password_change_sent_msg);
        TestSupport.idleUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent, ShadowToast.getTextOfLatestToast());
        assertEquals("ann@mail.example", backend.passwordResets.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyOrMalformedEmailIsRefusedInTheDialog() throws Exception {
        String invalid = activity.getString(R.string.reg_email_invalid_message);
        for (String email : new String[] {"", "ann@"}) {
            Dialog dialog = recover(email);

            assertTrue(dialog.isShowing());
            assertEquals(invalid, ((EditText) dialog.findViewById(R.id.recovery_pass_email)).getError().toString());
            dialog.dismiss();
        }
        assertTrue(backend.passwordResets.isEmpty());
    }
}
