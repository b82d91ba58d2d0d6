/*
 * Volley success listener for the Facebook login, holding the access token that was sent. When the
 * returned user data has no user id, the user is sent to the registration screen with that data
 * and the Facebook token, and no secret is passed, unlike the Twitter path. Otherwise, including
 * when the user data is null, the service's normal login handling runs.
 */
package com.lorrevex.aisteps.core;

import android.content.Intent;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.LoginResponse;
import com.lorrevex.aisteps.rest.entity.LoginUser;
import com.lorrevex.aisteps.ui.activity.FacebookTwitterRegistrationActivity;

final class LoginService$9 implements Response.Listener {
    final LoginService service;
    final String token;

    LoginService$9(final LoginService service, final String token) {
        this.service = service;

        this.token = token;
    }

    @Override
    public final void onResponse(final Object loginResponse) {
        final LoginResponse loginResponse2 = (LoginResponse) loginResponse;
        if (loginResponse2 == null) {
            return;
        }

        final LoginUser loginUser = loginResponse2.getUserData();

        // A user without an id means the Facebook account is not yet linked to a customer, so the
        // loading dialog is closed before leaving for registration.
        if (loginUser != null && loginUser.getUserId() == null) {

            service.hideLoadingDialog();
            final Intent intent = new Intent(service.context, FacebookTwitterRegistrationActivity.class);
            intent.putExtra("LOGIN_RESPONSE", loginUser);
            intent.putExtra("EXTRA_FACEBOOK_TOKEN", this.token);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            service.context.startActivity(intent);

        } else {

            service.handleLoginResponse(loginResponse2);
        }

    }
}
