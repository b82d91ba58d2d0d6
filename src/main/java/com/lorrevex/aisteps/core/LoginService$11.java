/*
 * Volley success listener for the Twitter login, holding the token and secret that were sent with
 * the request. When the server returns user data that has no user id, the account is not yet
 * linked, so the user is sent to the registration screen with that data and both credentials. Any
 * other response goes through the service's normal login handling.
 */
package com.lorrevex.aisteps.core;

import android.content.Intent;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.LoginResponse;
import com.lorrevex.aisteps.rest.entity.LoginUser;
import com.lorrevex.aisteps.ui.activity.FacebookTwitterRegistrationActivity;

final class LoginService$11 implements Response.Listener {
    final LoginService service;
    final String token;
    final String secret;

    LoginService$11(final LoginService service, final String token, final String secret) {
        this.service = service;

        this.token = token;
        this.secret = secret;
    }

    @Override
    public final void onResponse(final Object loginResponse) {
        final LoginResponse loginResponse2 = (LoginResponse) loginResponse;
        final LoginUser loginUser = loginResponse2.getUserData();

        // A null user falls into the else branch, where handleLoginResponse clears both accounts
        // and shows the incorrect-credentials dialog.
        if (loginUser != null && loginUser.getUserId() == null) {

            service.hideLoadingDialog();
            final Intent intent = new Intent(service.context, FacebookTwitterRegistrationActivity.class);
            intent.putExtra("LOGIN_RESPONSE", loginUser);
            intent.putExtra("EXTRA_TWITTER_TOKEN", this.token);
            intent.putExtra("EXTRA_TWITTER_SECRET", this.secret);
            // NEW_TASK is required because the service's injected context need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            service.context.startActivity(intent);

        } else {

            service.handleLoginResponse(loginResponse2);
        }

    }
}
