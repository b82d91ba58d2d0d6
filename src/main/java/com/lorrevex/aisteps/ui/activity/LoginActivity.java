/*
 * Login screen that signs the user in by email and password, by Facebook, by Twitter, or silently
 * from stored credentials. onCreate wires the parts together: a Facebook lifecycle helper with
 * LoginActivity$1 as session callback, a Validator whose success listener LoginActivity$2 sends
 * the form login, a Twitter callback LoginActivity$3, and a LoginActivity$ConnectionReceiver that
 * toggles the offline banner and retries attemptAutoLogin on reconnect. Every path ends in the
 * shared LoginService, which the helper classes reach through the package-private loginService
 * field. A user already logged in with a loaded account is forwarded to MainActivity, and this
 * screen finishes.
 */
package com.lorrevex.aisteps.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.google.inject.Inject;
import com.lorrevex.aisteps.AiStepsApplication;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.core.LoginService;
import com.lorrevex.aisteps.core.LoginService$7;
import com.lorrevex.aisteps.core.LoginService$8;
import com.lorrevex.aisteps.rest.LoginRegisterWebService;
import com.lorrevex.aisteps.rest.PasswordRecoveryWebService;
import com.lorrevex.aisteps.rest.entity.LoginResponse;
import com.lorrevex.aisteps.user.UserService;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.TextRule;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.Validator;
import unnamed.MultipartPostRequest;
import unnamed.PostParameter;
import unnamed.TwitterSessionData;
import unnamed.TwitterSessionStore;

/**
 * A login screen that offers login via email/password.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends RoboActivity implements TextView.OnEditorActionListener {
    public static final String className = LoginActivity.class.getName();
    @Inject
    private UserService userService;
    @Inject
    LoginService loginService;
    @Inject
    private LoginRegisterWebService registerWebService;
    @Inject
    private Context context;

    @InjectView(R.id.login_twitter)
    private TwitterLoginButton twitterLoginButton;
    private UiLifecycleHelper lifecycleHelper;
    /**
     * Saripaar validator run by loginClick. It checks the annotated fields by their order values,
     * email first and then password, and reports to the listener set in onCreate.
     */
    private Validator loginHelper;
    /**
     * Package-private so that LoginActivity$2 can read it. It must be non-empty and a valid
     * address, and it also prefills the recovery dialog.
     */
    @Required(order = 1)
    @Email(order = 2, messageResId = R.string.reg_email_invalid_message)
    @InjectView(R.id.login_email)
    EditText emailField;
    /**
     * Read by LoginActivity$2; besides being required, it needs at least one character.
     */
    @Required(order = 3)
    @TextRule(order = 4, minLength = 1, messageResId = R.string.reg_password_invalid_message)
    @InjectView(R.id.login_password)
    EditText passwordField;
    /**
     * Offline banner, shown and hidden by LoginActivity$ConnectionReceiver.
     */
    @InjectView(R.id.show_no_con)
    RelativeLayout noConnectionView;
    @Inject
    PasswordRecoveryWebService passwordRecoveryWebService;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private LoginActivity$ConnectionReceiver connectionReceiver;

    /**
     * Signs back in without the form, but only when the last login succeeded and the auto-login
     * setting is on. A stored Facebook id wins over a Twitter id. With neither, the stored email
     * and AI token are posted. Otherwise nothing happens.
     */
    public final void attemptAutoLogin() {
        //check if the last login was successful, only then do you try autologin
        if (userService.wasLastLoginSuccessful() && userService.isAutoLogin()) {
            //last user had either facebook/twitter login or none.
            if (userService.getFacebookId() != null) {
                // With a stored Facebook id, only an already open session is reused. If there is
                // none, nothing happens, and the Twitter and email routes are not tried.
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    loginService.loginWithFacebook(this, session.getAccessToken());
                }
            } else if (userService.getTwitterId() != null) {
                // Same rule for Twitter: without an active stored session, auto-login does
                // nothing.
                TwitterSessionData sessionData = TwitterSessionStore.getInstance().getActiveSession();
                if (sessionData != null) {
                    TwitterAuthToken authToken = sessionData.authToken;
                    loginService.loginWithTwitter(this, authToken.token, authToken.secret);
                }
            } else {
                // log in again with the stored email and AI token
                String email = userService.getEmail();
                // Prefers the token on the loaded account and falls back to the one saved in
                // preferences, which may be null.
                String aiToken = userService.currentAccount != null
                        ? userService.currentAccount.aiToken
                        : userService.settings.preferences.getString("AITOKEN", null);
                // Mirrors the form login in LoginActivity$2: the service is bound to this activity
                // and shows its loading dialog before the request is queued.
                loginService.activity = this;
                loginService.showLoadingDialog(this);
                LoginRegisterWebService webService = loginService.webService;
                // The reply goes to LoginService$7, and failures go to LoginService$8, which also
                // receives this activity.
                LoginService$7 responseListener = new LoginService$7(loginService);
                LoginService$8 errorListener = new LoginService$8(loginService, this);
                String url = Uri.parse("https://service.example/rvil/api/v3/customers/login/ai-token").buildUpon()
                        .build().toString();
                // Sent as multipart form fields, including the device id from UserService.
                List<PostParameter> params = new ArrayList<>();
                params.add(new PostParameter("email", email));
                params.add(new PostParameter("ai_token", aiToken));
                params.add(new PostParameter("device_id", userService.getDeviceId()));
                params.add(new PostParameter("device_type", "2"));
                params.add(new PostParameter("login_type", "std"));
                MultipartPostRequest<LoginResponse> request =
                        new MultipartPostRequest<>(url, LoginResponse.class, params, responseListener, errorListener);
                webService.requestQueue.add(request);
            }
        }
    }

    /**
     * This only validates the fields. The login request itself is sent from onValidationSucceeded in the
     * listener set in onCreate.
     */
    public void loginClick(View view) {
        loginHelper.validate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both SDKs receive every result so that the Facebook session and the Twitter button can
        // finish their sign-in flows.
        lifecycleHelper.onActivityResult(requestCode, resultCode, data);
        twitterLoginButton.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the password-recovery dialog with its email prefilled from the login form.
     * LoginActivity$4 validates the address and sends the reset when OK is pressed.
     */
    public void onClickTroublesLoggingIn(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.recovery_pass_dialog);
        dialog.setTitle(getResources().getString(R.string.recovery_pass));

        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK_recovery);
        final EditText emailField = (EditText) dialog.findViewById(R.id.recovery_pass_email);
        emailField.setText(this.emailField.getText());
        dialogButton.setOnClickListener(new LoginActivity$4(this, emailField, dialog));
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoginButton facebookButton = (LoginButton) findViewById(R.id.login_facebook);
        facebookButton.setReadPermissions("public_profile", "user_birthday", "user_location", "user_hometown", "user_photos", "email", "read_stream", "photo_upload", "video_upload");
        // The helper must receive this activity's lifecycle calls, which the onPause, onResume,
        // onSaveInstanceState, onActivityResult and onDestroy overrides forward.
        lifecycleHelper = new UiLifecycleHelper(this, new LoginActivity$1(this));
        lifecycleHelper.onCreate(savedInstanceState);
        loginHelper = new Validator(this);

        loginHelper.setValidationListener(new LoginActivity$2(this, this));
        //setup network receiver
        connectionReceiver = new LoginActivity$ConnectionReceiver(this);
        // The receiver is registered before the logged-in check, so it is registered even when the
        // screen finishes early, which matches the unconditional unregister in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lorrevex.aisteps.NET_CONNECTED");
        intentFilter.addAction("com.lorrevex.aisteps.NET_DISCONNECTED");
        registerReceiver(connectionReceiver, intentFilter);//end network receiver setup

        // Needs both the flag and a loaded account. A flag without an account is cleared below,
        // and the normal login path runs.
        if (userService.isLoggedIn() && userService.currentAccount != null) {
            //short circuit login activity, the user is already logged in
            Intent in = new Intent(this, MainActivity.class);
            // finish() removes this screen, so Back from MainActivity does not return to it.
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            finish();
        } else {
            userService.setLoggedIn(false);
            //try to log in with the previous value, if any
            attemptAutoLogin();
            // Set up the login form.
            passwordField.setOnEditorActionListener(this);
        }

        // Set on both paths, including when the activity is finishing.
        twitterLoginButton.setCallback(new LoginActivity$3(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectionReceiver);
        lifecycleHelper.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Triggers on the keyboard's Done action, or on a key-down event whose flags equal the
        // Done action constant. Returning true consumes the event; otherwise the editor handles
        // it.
        if (id == EditorInfo.IME_ACTION_DONE ||
                (keyEvent != null && (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyEvent.getFlags() == EditorInfo.IME_ACTION_DONE)))) {
            loginClick(textView);
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((AiStepsApplication) getApplication()).registerReceivers();
        lifecycleHelper.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        lifecycleHelper.onSaveInstanceState(outState);
    }

    public void registerClick(View view) {
        // This screen is not finished, so Back from registration returns here.
        Intent registerIntent = new Intent(getBaseContext(), RegisterActivity.class);
        startActivity(registerIntent);
    }
}
