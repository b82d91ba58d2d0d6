package com.lorrevex.aisteps.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.Session;
import com.google.inject.Inject;
import com.lorrevex.aisteps.AiStepsApplication;
import com.lorrevex.aisteps.enums.PresenceState;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.rest.entity.user.UserInfo;
import com.lorrevex.aisteps.ui.activity.LoginActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.UserAccount;

/**
 * The signed-in user: the HTTP session, the standard and the pro account, which of the two is in
 * use, the login flags, presence, balance and the preference stores.
 * <p>
 * One instance is held by UserServiceProvider, which creates it with the no-argument constructor
 * and fills the injected fields. The accounts live in memory and are filled by LoginService; the
 * login data that LoginService also writes to {@link #settings} is the fallback after a restart
 * of the process, when no account is loaded yet.
 */
public class UserService {

    public static final String TAG = UserService.class.getName();

    private static final String PREF_LOGGED_IN = "LOGGED_IN";
    private static final String PREF_LAST_LOGIN_SUCCESSFUL = "LAST_LOGIN_SUCCESSFUL";
    private static final String PREF_AUTO_LOGIN = "AUTO_LOGIN";
    private static final String PREF_PRESENCE_STATE = "PRESENCE_STATE";
    private static final String PREF_DEVICE_ID = "DEVICE_ID";

    @Inject
    public Context context;

    /**
     * The application's preference store (the default shared preferences). LoginService writes the
     * login data and the TURN settings here.
     */
    @Inject
    public ApplicationPreferences settings;

    public UserAccount stdAccount;
    public UserAccount proAccount;
    /**
     * Either stdAccount or proAccount, or null while nobody is logged in.
     */
    public UserAccount currentAccount;

    private String httpSession;
    private BigDecimal userBalance;
    private PresenceState presenceState;

    public UserService() {
    }

    /* Preference stores */

    /**
     * User settings kept across logins, such as the picked language.
     */
    public final SharedPreferences getUserPreferences() {
        return context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Profile data of the last login: names, photos and display names.
     */
    public final SharedPreferences getProfilePreferences() {
        return context.getSharedPreferences("profile_preferences", Context.MODE_PRIVATE);
    }

    /**
     * State of the background SIP and contact synchronisation.
     */
    public final SharedPreferences getSipPreferences() {
        return context.getSharedPreferences("sip_preferences", Context.MODE_PRIVATE);
    }

    /* Login state */

    public final boolean isLoggedIn() {
        return settings.preferences.getBoolean(PREF_LOGGED_IN, false);
    }

    public final void setLoggedIn(final boolean loggedIn) {
        settings.preferences.edit().putBoolean(PREF_LOGGED_IN, loggedIn).commit();
    }

    public final boolean wasLastLoginSuccessful() {
        return settings.preferences.getBoolean(PREF_LAST_LOGIN_SUCCESSFUL, false);
    }

    public final void setLastLoginSuccessful(final boolean successful) {
        settings.preferences.edit().putBoolean(PREF_LAST_LOGIN_SUCCESSFUL, successful).commit();
    }

    /**
     * Whether signing out keeps the login data for the next start. On by default.
     */
    public final boolean isAutoLogin() {
        return settings.preferences.getBoolean(PREF_AUTO_LOGIN, true);
    }

    public final void setAutoLogin(final boolean autoLogin) {
        settings.preferences.edit().putBoolean(PREF_AUTO_LOGIN, autoLogin).commit();
    }

    /**
     * The session id of the backend, kept in memory only; null drops it.
     */
    public final void setHttpSession(final String sessionId) {
        httpSession = sessionId;
    }

    public final String getHttpSession() {
        return httpSession;
    }

    public final String getSessionId() {
        return httpSession;
    }

    public final boolean hasSession() {
        return !TextUtils.isEmpty(httpSession);
    }

    /**
     * The id this device is known by at the backend: the Android id, or a random id when the
     * system has none. Kept in the settings once chosen.
     */
    public final String getDeviceId() {
        String deviceId = settings.preferences.getString(PREF_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
            settings.preferences.edit().putString(PREF_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }

    /* Identity of the account in use; the stored login data stands in while none is loaded */

    public final String getUserId() {
        return currentAccount != null ? currentAccount.userId : settings.preferences.getString("USER_ID", null);
    }

    public final String getUsername() {
        return getUserId();
    }

    public final String getSipId() {
        if (currentAccount != null) {
            return currentAccount.sipId;
        }
        return settings.getStdSip();
    }

    public final String getStandardSipId() {
        return stdAccount != null ? stdAccount.sipId : settings.getStdSip();
    }

    public final String getProSipId() {
        return proAccount != null ? proAccount.sipId : settings.preferences.getString("PRO_SIP", null);
    }

    public final String getCustomerPk() {
        return currentAccount != null ? currentAccount.customerPk : null;
    }

    public final String getEmail() {
        return currentAccount != null ? currentAccount.email : settings.preferences.getString("EMAIL", null);
    }

    /**
     * The login name for the email/password login, which is the email.
     */
    public final String getLogin() {
        return getEmail();
    }

    /**
     * Also the SIP password. Null after a Facebook or Twitter login.
     */
    public final String getPassword() {
        return currentAccount != null ? currentAccount.password : settings.preferences.getString("PASSWORD", null);
    }

    public final String getFacebookId() {
        return currentAccount != null ? currentAccount.facebookId : settings.preferences.getString("FACEBOOK_ID", null);
    }

    public final String getTwitterId() {
        return currentAccount != null ? currentAccount.twitterId : settings.preferences.getString("TWITTER_ID", null);
    }

    public final boolean isFacebookLinked() {
        return !TextUtils.isEmpty(getFacebookId());
    }

    public final String getDisplayName() {
        if (currentAccount != null) {
            return currentAccount.displayName;
        }
        return getProfilePreferences().getString("STD_DISPLAY_NAME", null);
    }

    /**
     * The photo URL of the account in use.
     */
    public final String getAccountStatus() {
        if (currentAccount != null) {
            return currentAccount.photo;
        }
        return getProfilePreferences().getString("STD_PHOTO", null);
    }

    /**
     * The country code of the account in use.
     */
    public final String getAccountType() {
        return currentAccount != null ? currentAccount.countryFk : null;
    }

    public final String getTurnUser() {
        return currentAccount != null ? currentAccount.turnUser : settings.preferences.getString("PREF_TURN_USER", null);
    }

    public final String getTurnHost() {
        return currentAccount != null ? currentAccount.turnHost : settings.preferences.getString("PREF_TURN_HOST", null);
    }

    public final String getTurnPort() {
        return currentAccount != null ? currentAccount.turnPort : settings.preferences.getString("PREF_TURN_PORT", null);
    }

    /* Standard or pro */

    /**
     * Whether the user has a pro account.
     */
    public final boolean isProAccount() {
        return proAccount != null;
    }

    /**
     * Whether the pro account is the one in use.
     */
    public final boolean isProSelected() {
        return currentAccount != null && currentAccount == proAccount;
    }

    public final boolean isProfessional() {
        return isProSelected();
    }

    /**
     * Makes the standard account the one in use. A change is announced with
     * ACTION_SWITCHED_BETWEEN_PRO_STD_ACCOUNT, as the switch to pro does.
     */
    public final void switchToStandardAccount() {
        final boolean changed = currentAccount != stdAccount;
        currentAccount = stdAccount;
        if (changed) {
            context.sendBroadcast(new Intent("ACTION_SWITCHED_BETWEEN_PRO_STD_ACCOUNT"));
        }
    }

    /**
     * Copies fresh user info from the backend into the loaded accounts, each taking its own
     * standard or pro values.
     */
    public final void setUserInfo(final UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        if (proAccount == null && stdAccount != null && userInfo.isPro()) {
            // A pro account confirmed since the login: set up from the standard one as the login
            // sets up a pro account, its own values following below.
            proAccount = new UserAccount();
            proAccount.userId = stdAccount.userId;
            proAccount.password = stdAccount.password;
            proAccount.aiToken = stdAccount.aiToken;
            proAccount.facebookId = stdAccount.facebookId;
            proAccount.twitterId = stdAccount.twitterId;
            proAccount.turn = stdAccount.turn;
            proAccount.turnPass = stdAccount.turnPass;
            proAccount.turnUser = stdAccount.turnUser;
            proAccount.turnHost = stdAccount.turnHost;
            proAccount.turnPort = stdAccount.turnPort;
        }
        if (stdAccount != null) {
            stdAccount.updateFields(userInfo, false);
        }
        if (proAccount != null) {
            proAccount.updateFields(userInfo, true);
        }
    }

    /* Balance */

    /**
     * The balance last set, or else the available amount of the account in use, or zero.
     */
    public final BigDecimal getUserBalance() {
        if (userBalance != null) {
            return userBalance;
        }
        if (currentAccount != null) {
            return new BigDecimal(currentAccount.available).setScale(2, RoundingMode.HALF_UP);
        }
        return BigDecimal.ZERO;
    }

    public final void setUserBalance(final BigDecimal balance) {
        userBalance = balance;
    }

    /**
     * Whether the balance covers the given amount. When it does not, the dialog offering a top-up
     * is shown in the given context.
     */
    public final boolean checkBalance(final Context context, final double amount) {
        final boolean enough = getUserBalance().compareTo(BigDecimal.valueOf(amount)) >= 0;
        if (!enough) {
            AppLog.debug(TAG, "checkBalance balance = " + getUserBalance() + " amount = " + amount);
            CommonUtils.showNoCreditDialog(context);
        }
        return enough;
    }

    /* Presence */

    /**
     * The presence the user chose, ONLINE until one is chosen.
     */
    public final PresenceState getPresenceState() {
        if (presenceState == null) {
            final int status = settings.preferences.getInt(PREF_PRESENCE_STATE, PresenceState.ONLINE.getStatus());
            presenceState = PresenceState.ONLINE;
            for (PresenceState state : PresenceState.values()) {
                if (state.getStatus() == status) {
                    presenceState = state;
                }
            }
        }
        return presenceState;
    }

    /**
     * @param persist whether the state is also stored for later starts
     */
    public final void setPresenceState(final PresenceState state, final boolean persist) {
        presenceState = state;
        if (persist) {
            settings.preferences.edit().putInt(PREF_PRESENCE_STATE, state.getStatus()).commit();
        }
    }

    /* Logout */

    /**
     * Marks the user logged out and stops the SIP and background services. The login data stays,
     * so a later start can log in again.
     */
    public final void logout(final Activity activity) {
        AppLog.debug(TAG, "logout");
        setLoggedIn(false);
        settings.setSipServiceShouldBeRunning(false);
        ((AiStepsApplication) activity.getApplication()).stopApplicationServices();
    }

    /**
     * Opens the login screen as the only screen of a new task and closes the given activity.
     */
    public static void navigateToLogin(final Activity activity) {
        final Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Closes the Facebook session and forgets its cached token.
     */
    public static void clearFacebookSession(final Context context) {
        Session session = Session.getActiveSession();
        if (session == null) {
            session = new Session(context);
            Session.setActiveSession(session);
        }
        session.closeAndClearTokenInformation();
    }
}
