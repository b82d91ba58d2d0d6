/*
 * Handles the OK button of the password-recovery dialog. It checks the typed email, queues a reset
 * request whose reply goes to LoginActivity$4$1 and whose errors go to an ActivityErrorListener,
 * then closes the dialog.
 */
package com.lorrevex.aisteps.ui.activity;

import android.app.Dialog;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.PasswordRecoveryWebService;
import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;

import unnamed.ActivityErrorListener;
import unnamed.JacksonRequest;

final class LoginActivity$4 implements View.OnClickListener {

    LoginActivity$4(LoginActivity activity, EditText editText, Dialog dialog) {
        this.activity = activity;
        emailField = editText;
        this.dialog = dialog;
    }

    final LoginActivity activity;
    final EditText emailField;
    final Dialog dialog;

    @Override
    public final void onClick(View v) {
        String email = emailField.getText().toString();
        // An empty or malformed address sets an error on the field and returns, leaving the dialog
        // open so the user can correct it.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError(activity.getString(R.string.reg_email_invalid_message));
            return;
        }
        PasswordRecoveryWebService service = activity.passwordRecoveryWebService;
        LoginActivity$4$1 responseListener = new LoginActivity$4$1(this, activity);
        ActivityErrorListener errorListener = new ActivityErrorListener(activity, (byte) 0);
        Uri.Builder builder = Uri.parse("https://service.example/rvil/rest/login2.php").buildUpon();
        builder.appendQueryParameter("email", email);
        builder.appendQueryParameter("reset_password", "1");
        builder.appendQueryParameter("format", "json");
        String url = builder.build().toString();
        // Drops any cached reply for this exact URL so that a second reset for the same address is
        // not answered from the cache.
        service.requestQueue.getCache().remove(url);
        JacksonRequest<BaseStatusResponse> request =
                new JacksonRequest<>(url, BaseStatusResponse.class, responseListener, errorListener);
        service.requestQueue.add(request);
        // The dialog closes as soon as the request is queued, and the result toast is shown on the
        // activity rather than the dialog.
        dialog.dismiss();
    }
}
