/*
 * Volley error listener bound to the activity that started a credential login: it closes the
 * loading dialog and tells the user the email or password is incorrect, treating any network
 * failure as bad credentials.
 */
package com.lorrevex.aisteps.core;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.lorrevex.aisteps.R;

import unnamed.AlertDialogs;

public final class LoginService$6 implements Response.ErrorListener {
    final LoginService service;
    final Activity activity;

    public LoginService$6(final LoginService service, final Activity activity) {
        this.service = service;

        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(final VolleyError volleyError) {
        service.hideLoadingDialog();
        // A dialog attached to a finishing activity would outlive its window, so the message is
        // skipped in that case.
        if (!activity.isFinishing()) {
            AlertDialogs.showMessageDialog(activity, R.string.email_password_incorrect);
        }
    }
}
