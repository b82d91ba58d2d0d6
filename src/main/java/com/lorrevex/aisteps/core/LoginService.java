/*
 * Runs the login flow for the app as one shared instance. The Facebook and Twitter entry points
 * show a modal loading dialog and send a login request, and their listeners either open
 * registration or call handleLoginResponse. handleLoginResponse turns the returned user data into
 * the standard and optional pro accounts on UserService and copies them into settings and profile
 * preferences. It then stores TURN settings, starts SIP and time sync, and preloads data before
 * opening the main screen. The loading dialog held here is shared across these steps, and every
 * completion path closes it through hideLoadingDialog.
 */
package com.lorrevex.aisteps.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ntp.ServerTimeService;
import com.lorrevex.aisteps.rest.LoginRegisterWebService;
import com.lorrevex.aisteps.rest.entity.LoginResponse;
import com.lorrevex.aisteps.rest.entity.LoginUser;
import com.lorrevex.aisteps.rest.entity.user.Turn;
import com.lorrevex.aisteps.sip.api.service.SipStackService;
import com.lorrevex.aisteps.user.UserService;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlertDialogs;
import unnamed.AppLog;
import unnamed.DataPreloader;
import unnamed.LoadingDialog;
import unnamed.MultipartPostRequest;
import unnamed.PostParameter;
import unnamed.UserAccount;

@Singleton
public class LoginService {

    final String logTag = getClass().getSimpleName();

    @Inject
    public Context context;

    @Inject
    private ServerTimeService serverTimeService;

    @Inject
    public LoginRegisterWebService webService;

    @Inject
    public UserService userService;

    @Inject
    private SipStackService sipStackService;

    /**
     * Read only when handleLoginResponse fails; this class never assigns it, and when it is null
     * the failure message is skipped.
     */
    public Activity activity;

    /**
     * Only the most recently created dialog is tracked, so hideLoadingDialog affects that one
     * alone.
     */
    private AlertDialog loadingDialog;

    /**
     * Does nothing when no dialog was ever created or it is already dismissed, so every listener
     * can call it whatever state the flow is in.
     */
    public final void hideLoadingDialog() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * When the activity is null or finishing no dialog is created, and loadingDialog keeps
     * whatever it held before.
     */
    public final void showLoadingDialog(final Activity activity_) {
        if (null != activity_ && !activity_.isFinishing()) {
            loadingDialog = LoadingDialog.createLoadingDialog(activity_, R.string.loading_logging_in);
            loadingDialog.show();
            // Non-cancelable so that Back cannot dismiss the dialog while the request is still in
            // flight.
            loadingDialog.setCancelable(false);
        }
    }

    /**
     * The web service builds and sends the request; success goes to LoginService$9, which either
     * opens registration or runs handleLoginResponse, and failure goes to LoginService$10, which
     * only hides the dialog and logs.
     */
    public final void loginWithFacebook(final Activity activity_, final String token) {
        showLoadingDialog(activity_);

        webService.loginWithFacebook(token, new LoginService$9(this, token), new LoginService$10(this));
    }

    public final void loginWithTwitter(final Activity activity, final String token, final String secret) {
        showLoadingDialog(activity);

        final LoginService$11 listener = new LoginService$11(this, token, secret);
        final LoginService$12 errorListener = new LoginService$12(this);
        // buildUpon().build() returns the same URI, so the round trip adds no query parameters and
        // simply produces the URL string.
        final String url = Uri.parse("https://api.backend.example/rvil/api/v3/customers/login/twitter").buildUpon().build()
                .toString();
        final List<PostParameter> params = new ArrayList<>();
        params.add(new PostParameter("access_token", token));
        params.add(new PostParameter("access_token_secret", secret));
        params.add(new PostParameter("device_id", userService.getDeviceId()));
        // device_type and login_type are sent as fixed strings with every Twitter login.
        params.add(new PostParameter("device_type", "2"));
        params.add(new PostParameter("login_type", "std"));
        final MultipartPostRequest request = new MultipartPostRequest<>(url, LoginResponse.class, params, listener, errorListener);
        // Adding the request to the shared queue dispatches it; the body is parsed into
        // LoginResponse and handed to LoginService$11 on success or LoginService$12 on failure.
        webService.requestQueue.add(request);
    }

    /**
     * Returns true only when the response contains user data. The loginResponse itself must be
     * non-null, because getUserData is called on it without a check.
     */
    public final boolean handleLoginResponse(final LoginResponse loginResponse) {
        boolean success = false;
        final LoginUser loginUser = loginResponse.getUserData();
        if (loginUser == null) {
            AppLog.debug(UserService.TAG, "SHOULD_NOT_HAPPEN loginresponse null or has error");

            // The failure branch clears both accounts, marks the last login as unsuccessful and
            // drops the HTTP session.
            userService.stdAccount = null;
            userService.proAccount = null;
            userService.setLastLoginSuccessful(false);
            userService.setHttpSession(null);
        } else {
            // the session id is a credential, so only its presence is logged
            AppLog.debug(UserService.TAG, "SHOULD_NOT_HAPPEN login loginResponse.getId() = "
                    + (loginUser.getSessionId() != null ? "***" : null)
                    + " loginResponse.getSipstd() = " + loginUser.getSipstd());

            // The session is set first, so later requests made during preloading already carry it.
            userService.setHttpSession(loginUser.getSessionId());

            // A fresh UserAccount replaces any earlier one, so a field the response leaves out
            // becomes null instead of keeping the previous value.
            userService.stdAccount = new UserAccount();
            final UserAccount userAccount = userService.stdAccount;

            userAccount.name = loginUser.getName();
            userAccount.surname = loginUser.getSurname();
            userAccount.displayName = loginUser.getDisplay_std();
            userAccount.setSipId(loginUser.getSipstd());
            userAccount.photo = loginUser.getPhotoStd();
            userAccount.userId = loginUser.getUserId();
            userAccount.statusNumber = loginUser.getStatusStd();
            userAccount.password = loginUser.getPassword();
            userAccount.aiToken = loginUser.getAiToken();
            userAccount.email = loginUser.getEmail();
            userAccount.facebookId = loginUser.getFacebookId();
            userAccount.twitterId = loginUser.getTwitterId();
            userAccount.countryFk = loginUser.getCountry();

            AppLog.debug(UserService.TAG, "SHOULD_NOT_HAPPEN loginResponse.isProEnabled() = " + loginUser.isProEnabled()
                    + " loginResponse.getSippro() = " + loginUser.getSippro());

            // synchronize this data to all preferences
            final SharedPreferences.Editor settingsEditor = userService.settings.preferences.edit();
            settingsEditor.putString("USER_ID", userAccount.userId);
            settingsEditor.putString("STD_SIP", userAccount.sipId);
            settingsEditor.putString("PASSWORD", userAccount.password);
            settingsEditor.putString("AITOKEN", userAccount.aiToken);
            settingsEditor.putString("EMAIL", userAccount.email);
            settingsEditor.putString("FACEBOOK_ID", userAccount.facebookId);
            settingsEditor.putString("TWITTER_ID", userAccount.twitterId);
            // commit() writes synchronously, so these values are on disk before the pro branch and
            // the preloader run; PASSWORD, AITOKEN and EMAIL go to both stores.
            settingsEditor.commit();
            final SharedPreferences.Editor profileEditor = userService.getProfilePreferences().edit();
            profileEditor.putString("NAME", userAccount.name);
            profileEditor.putString("SURNAME", userAccount.surname);
            profileEditor.putString("PASSWORD", userAccount.password);
            profileEditor.putString("AITOKEN", userAccount.aiToken);
            profileEditor.putString("EMAIL", userAccount.email);
            profileEditor.putString("STD_PHOTO", userAccount.photo);
            profileEditor.putString("STD_DISPLAY_NAME", userAccount.displayName);
            profileEditor.commit();

            // The pro account copies the same identity fields but takes its display name, SIP id,
            // photo and status from the pro variants; only PRO_SIP, PRO_PHOTO and PRO_DISPLAY_NAME
            // are persisted.
            if (loginUser.isProEnabled()) {
                userService.proAccount = new UserAccount();
                final UserAccount userProAccount = userService.proAccount;

                userProAccount.name = loginUser.getName();
                userProAccount.surname = loginUser.getSurname();
                userProAccount.displayName = loginUser.getDisplay_pro();
                userProAccount.setSipId(loginUser.getSippro());
                userProAccount.photo = loginUser.getPhotoPro();
                userProAccount.userId = loginUser.getUserId();
                userProAccount.statusNumber = loginUser.getStatusPro();
                userProAccount.password = loginUser.getPassword();
                userProAccount.aiToken = loginUser.getAiToken();
                userProAccount.email = loginUser.getEmail();
                userProAccount.countryFk = loginUser.getCountry();
                userProAccount.facebookId = loginUser.getFacebookId();
                userProAccount.twitterId = loginUser.getTwitterId();

                // synchronize this data to all preferences
                final SharedPreferences.Editor proSettingsEditor = userService.settings.preferences.edit();
                proSettingsEditor.putString("PRO_SIP", userProAccount.sipId);
                proSettingsEditor.commit();
                final SharedPreferences.Editor proProfileEditor = userService.getProfilePreferences().edit();
                proProfileEditor.putString("PRO_PHOTO", userProAccount.photo);
                proProfileEditor.putString("PRO_DISPLAY_NAME", userProAccount.displayName);
                proProfileEditor.commit();

                AppLog.debug(UserService.TAG, "initializeProAccount() userAccount.getMessageSentTo() = " + userProAccount.sipId);
            } else {
                // Clearing proAccount keeps a pro account from an earlier login from surviving a
                // login without pro access.
                userService.proAccount = null;
            }

            userService.setLastLoginSuccessful(true);
            // Called only after stdAccount is assigned and proAccount is set or cleared.
            userService.switchToStandardAccount();

            success = true;
        }

        // success is set only in the branch with user data, so this test is the same as loginUser
        // != null.
        if (success) {

            userService.setLoggedIn(true);

            final Turn turnSettings = loginResponse.getTurnSettings();

            // TURN settings are optional; when they are present they go to preferences and to each
            // account that exists, and the null check on preferences guards only the persisted
            // copy.
            if (turnSettings != null) {
                if (userService.settings.preferences != null) {
                    final SharedPreferences.Editor turnEditor = userService.settings.preferences.edit();
                    turnEditor.putString("PREF_TURN_PASS", turnSettings.getTurnPass());
                    turnEditor.putString("PREF_TURN_USER", turnSettings.getTurnUser());
                    turnEditor.putString("PREF_TURN_HOST", turnSettings.getTurnHost());
                    turnEditor.putString("PREF_TURN_PORT", turnSettings.getTurnPort());
                    turnEditor.putString("PREF_TURN", turnSettings.getTurn());
                    turnEditor.commit();
                }
                if (userService.stdAccount != null) {
                    userService.stdAccount.updateTurn(turnSettings);
                }
                if (userService.proAccount != null) {
                    userService.proAccount.updateTurn(turnSettings);
                }
            }

            // SIP activation and time sync are started before preloading; the loading dialog stays
            // up until LoginService$13 runs after the preload finishes.
            sipStackService.activateIfOnline();
            serverTimeService.syncServerTime();
            // fetch all the necessary data
            new DataPreloader(context, new LoginService$13(this)).preload();
        } else {
            // The failure dialog uses the activity field, not any activity passed to
            // showLoadingDialog.
            hideLoadingDialog();
            if (null != activity && !activity.isFinishing()) {
                AlertDialogs.showMessageDialog(activity, R.string.email_password_incorrect);
            }
        }

        return success;
    }
}
