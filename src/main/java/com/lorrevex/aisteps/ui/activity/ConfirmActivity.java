/*
 * Confirms a registration with the verification code sent to the user's mobile number, then
 * creates the account. The user details and the social or password credentials arrive as intent
 * extras. Tapping the agree button, or pressing Done on the keyboard, first sends the code to a
 * validation endpoint. Only when that answer is OK does it post a multipart create-customer
 * request. The request's fields depend on whether a password, a Facebook id, or neither was
 * passed. The account response is handed to LoginService, which owns a second loading dialog. This
 * activity's own progressDialog covers only the validation call.
 */
package com.lorrevex.aisteps.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.core.LoginService;
import com.lorrevex.aisteps.rest.LoginRegisterWebService;
import com.lorrevex.aisteps.rest.SmsWebService;
import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;
import com.lorrevex.aisteps.rest.entity.LoginResponse;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AlertDialogs;
import unnamed.AppLog;
import unnamed.JacksonRequest;
import unnamed.LoadingDialog;
import unnamed.MultipartPostRequest;
import unnamed.PostParameter;

/**
 * Class for Confirm Activity
 */
@ContentView(R.layout.activity_reg_conf)
public class ConfirmActivity extends BaseRoboFragmentActivity {

    final static String TAG = ConfirmActivity.class.getSimpleName();
    @Inject
    SmsWebService smsWebService;
    @Inject
    LoginRegisterWebService loginRegisterWebService;
    @Inject
    LoginService loginService;
    /**
     * Shared between the click handler, which creates and shows it, and the validation listeners,
     * which dismiss it through dismissProgressDialog.
     */
    AlertDialog progressDialog;

    @InjectView(R.id.register_conf_agree_iw)
    Button agreeButton;
    @InjectView(R.id.register_conf_readterms_tw)
    private TextView readTermsText;
    @InjectView(R.id.register_conf_code_info)
    private TextView codeInfoText;

    /**
     * Listener that passes the registration response to the login service
     */
    private Response.Listener<LoginResponse> createLoginListener() {
        // Account creation succeeded at the network level, so LoginService takes over processing
        // the response and closing its dialog.
        return new Response.Listener<LoginResponse>() {
            @Override
            public final void onResponse(LoginResponse response) {
                loginService.handleLoginResponse(response);
            }
        };
    }

    /**
     * Listener that logs a failed registration request and closes the login service's loading
     * dialog
     */
    private Response.ErrorListener createLoginErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                loginService.hideLoadingDialog();
                AppLog.error(TAG, "VolleyError", error);
            }
        };
    }

    /**
     * Method that dismiss Activity progress dialog
     */
    public final void dismissProgressDialog() {
        // The null check covers a click that came while the activity was finishing, when no dialog
        // was created. The isShowing check keeps a second dismiss from acting on a closed dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.confirm_label));
        }

        String split = getString(R.string.troubles_login);
        Html.fromHtml(split);

        // Get User Personal Information Arguments
        Intent intent = getIntent();
        final String name = intent.getStringExtra("name");
        final String surname = intent.getStringExtra("surname");
        final String email = intent.getStringExtra("email");
        final String mobile = intent.getStringExtra("mobile");
        final String country = intent.getStringExtra("country");
        final String param_twitterId = intent.getStringExtra("EXTRA_TWITTER_ID");
        final String param_twitterToken = intent.getStringExtra("EXTRA_TWITTER_TOKEN");
        final String param_twitterSecret = intent.getStringExtra("EXTRA_TWITTER_SECRET");
        final String param_fbId = intent.getStringExtra("facebook_id");
        final String param_fbToken = intent.getStringExtra("fb_token");
        // A non-empty password selects the email registration branch. Otherwise a non-null
        // facebook_id selects the Facebook branch, and every other case goes to the Twitter
        // branch.
        final String password = intent.getStringExtra("password");

        // Get Verification code from edit text
        final EditText verifyCode = (EditText) findViewById(R.id.register_conf_code_et);
        // The info text puts the mobile number into the verification_code_info format string, so
        // that string must hold one %s-style placeholder.
        String format = String.format(getString(R.string.verification_code_info), mobile);
        codeInfoText.setText(format);

        // Initialize Reader Terms link
        readTermsText.setMovementMethod(LinkMovementMethod.getInstance());

        // Set onClick listener for register button
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // Show progress dialog
                final Activity activity = ConfirmActivity.this;
                // A new dialog is created on every click and replaces the field.
                // setCancelable(false) stops the user from dismissing it until a validation
                // listener does.
                if (activity != null && !activity.isFinishing()) {
                    progressDialog = LoadingDialog.createLoadingDialog(activity,
                            activity.getString(R.string.sending_verification_code));
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                }

                // The code is trimmed so that spaces typed around it do not fail validation.
                String code = verifyCode.getText().toString().trim();
                Response.Listener<BaseStatusResponse> validateListener = new Response.Listener<BaseStatusResponse>() {
                    @Override
                    public final void onResponse(BaseStatusResponse response) {
                        // The validation dialog is closed before any branch, including the
                        // invalid-code case, so it never stays open with LoginService's dialog.
                        dismissProgressDialog();
                        if (response.isOk()) {
                            // LoginService closes this dialog once logged in; the create-account
                            // error listener closes it on failure.
                            loginService.showLoadingDialog(ConfirmActivity.this);
                            // If email registered and have password
                            if (password != null && password.length() > 0) {
                                // The same customers endpoint is used in all three branches. Only
                                // the parameter set differs.
                                String url = Uri.parse("https://wg.vod.walkfit.example/rvil/api/v3/customers")
                                        .buildUpon().build().toString();
                                List<PostParameter> params = new ArrayList<>();
                                params.add(new PostParameter("name", name));
                                params.add(new PostParameter("surname", surname));
                                params.add(new PostParameter("email", email));
                                params.add(new PostParameter("mobile", mobile));
                                params.add(new PostParameter("password", password));
                                // deviceid comes from the UserService held by
                                // LoginRegisterWebService. devicetype is sent as the fixed value
                                // "2".
                                params.add(new PostParameter("deviceid",
                                        loginRegisterWebService.userService.getDeviceId()));
                                params.add(new PostParameter("devicetype", "2"));
                                params.add(new PostParameter("country", country));
                                loginRegisterWebService.requestQueue.add(new MultipartPostRequest<>(url,
                                        LoginResponse.class, params, createLoginListener(),
                                        createLoginErrorListener()));
                        // If Facebook register and return facebook id
                            } else if (param_fbId != null) {
                                // Facebook registration sends the Facebook id and token instead of
                                // a password. It is the only branch that also adds format=json.
                                String url = Uri.parse("https://wg.vod.walkfit.example/rvil/api/v3/customers")
                                        .buildUpon().build().toString();
                                List<PostParameter> params = new ArrayList<>();
                                params.add(new PostParameter("name", name));
                                params.add(new PostParameter("surname", surname));
                                params.add(new PostParameter("email", email));
                                params.add(new PostParameter("deviceid",
                                        loginRegisterWebService.userService.getDeviceId()));
                                params.add(new PostParameter("devicetype", "2"));
                                params.add(new PostParameter("mobile", mobile));
                                params.add(new PostParameter("facebook_id", param_fbId));
                                params.add(new PostParameter("country", country));
                                params.add(new PostParameter("fb_token", param_fbToken));
                                params.add(new PostParameter("format", "json"));
                                loginRegisterWebService.requestQueue.add(new MultipartPostRequest<>(url,
                                        LoginResponse.class, params, createLoginListener(),
                                        createLoginErrorListener()));
                            } else {
                        // Else it's Twitter registration
                                String url = Uri.parse("https://wg.vod.walkfit.example/rvil/api/v3/customers")
                                        .buildUpon().build().toString();
                                // This branch is reached whenever there is no password and no
                                // Facebook id. It sends the three Twitter extras even if the
                                // intent did not carry them.
                                List<PostParameter> params = new ArrayList<>();
                                params.add(new PostParameter("name", name));
                                params.add(new PostParameter("surname", surname));
                                params.add(new PostParameter("email", email));
                                params.add(new PostParameter("deviceid",
                                        loginRegisterWebService.userService.getDeviceId()));
                                params.add(new PostParameter("devicetype", "2"));
                                params.add(new PostParameter("mobile", mobile));
                                params.add(new PostParameter("country", country));
                                params.add(new PostParameter("twitter_id", param_twitterId));
                                params.add(new PostParameter("twitter_access_token", param_twitterToken));
                                params.add(new PostParameter("twitter_access_token_secret", param_twitterSecret));
                                loginRegisterWebService.requestQueue.add(new MultipartPostRequest<>(url,
                                        LoginResponse.class, params, createLoginListener(),
                                        createLoginErrorListener()));
                            }
                        } else {
                    // Verification code not valid
                            AlertDialogs.showMessageDialog(ConfirmActivity.this, R.string.verification_code_invalid);
                        }
                    }
                };

                // In case of error
                Response.ErrorListener validateErrorListener = new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        // A network or parse failure of the validation call is reported to the
                        // user as a missing internet connection, after the dialog is closed and
                        // the error is logged.
                        dismissProgressDialog();
                        AppLog.error(TAG, "error", error);
                        AlertDialogs.showMessageDialog(ConfirmActivity.this, R.string.no_internet_connection);
                    }
                };

                // Validate the verification code, bypassing the cached response
                Uri.Builder builder = Uri.parse("https://wg.vod.walkfit.example/rvil/rest/confcodeApi.php").buildUpon();
                // The validation request carries mobile, email and the trimmed code as query
                // parameters. These are the same values that build the cache key removed below.
                builder.appendQueryParameter("action", "validate");
                builder.appendQueryParameter("mobile", mobile);
                builder.appendQueryParameter("email", email);
                builder.appendQueryParameter("code", code);
                builder.appendQueryParameter("format", "json");
                String url = builder.build().toString();
                smsWebService.requestQueue.getCache().remove(url);
                smsWebService.requestQueue.add(new JacksonRequest<>(url, BaseStatusResponse.class, validateListener,
                        validateErrorListener));
            }
        });

        // Listen on Done action (keyboard) and perform button click
        verifyCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the IME Done action, or on a key-down event whose flags equal 6. Either
                // way it reuses the button's click path.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent
                        .ACTION_DOWN && event.getFlags() == 6)) {
                    agreeButton.performClick();
                    return true;
                }
                return false;
            }
        });
    }
}
