package com.lorrevex.aisteps.ui.activity;

import android.content.Context;

import com.lorrevex.aisteps.core.LoginService;
import com.lorrevex.aisteps.core.LoginService$1;
import com.lorrevex.aisteps.core.LoginService$6;

import unnamed.FieldErrorHandler;

final class LoginActivity$2 extends FieldErrorHandler {

    LoginActivity$2(LoginActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    final LoginActivity activity;

    /**
     * Once the fields are valid, this sends the email/password login. It binds the service to the activity,
     * shows progress, then queues the request with the service's own listeners.
     */
    @Override
    public final void onValidationSucceeded() {
        LoginService service = activity.loginService;
        String email = activity.emailField.getText().toString();
        String password = activity.passwordField.getText().toString();
        service.activity = activity;
        service.showLoadingDialog(activity);
        service.webService.loginWithEmail(email, password,
                new LoginService$1(service), new LoginService$6(service, activity));
    }
}
