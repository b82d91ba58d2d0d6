/*
 * Volley error listener for the Facebook login request: it closes the logging-in dialog and logs
 * the error under the service's log tag, without showing the user any message.
 */
package com.lorrevex.aisteps.core;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import unnamed.AppLog;

final class LoginService$10 implements Response.ErrorListener {
    final LoginService service;

    LoginService$10(final LoginService service) {
        this.service = service;
    }

    @Override
    public final void onErrorResponse(final VolleyError volleyError) {
        service.hideLoadingDialog();
        AppLog.error(service.logTag, volleyError);
    }
}
