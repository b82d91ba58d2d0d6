/*
 * Abstract intent service that logs the user in to the SIP server, plus static helpers that start
 * it once or on a repeating alarm. Each handled intent reads the SIP id and password from
 * UserService. It chooses plain or TURN login from the account's turn flag, falling back to stored
 * preferences when no account is loaded, and subclasses supply both login methods. cancelAlarm and
 * scheduleRegistration build the alarm's PendingIntent the same way (request code 0, same target
 * class, no extras), so cancelling one matches the other.
 */
package com.lorrevex.aisteps.sip.api.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.inject.Inject;
import com.lorrevex.aisteps.inject.SipInjectionModule;
import com.lorrevex.aisteps.user.UserService;

import roboguice.service.RoboIntentService;

import unnamed.AppLog;

/**
 * The register service registers the user to the sip server. It is possible
 * that the server disconnects the user after a while, so this service is also
 * used to re-login
 */
public abstract class RegisterSipIntentService extends RoboIntentService {

    private static final String logTag = RegisterSipIntentService.class.getName();

    /**
     * Builds a PendingIntent equal to the scheduled one and cancels the alarm that holds it; if no
     * such alarm is set, nothing happens.
     */
    public static void cancelAlarm(Context context) {
        PendingIntent intent = PendingIntent.getService(context, 0, new Intent(context, SipInjectionModule.getPjsipRegisterSipIntentServiceClass()), 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(intent);
    }

    public static void scheduleRegistration(Context context, boolean isLoggedIn) {
        AppLog.debug(logTag, "scheduling sip registration intent service....");
        if (isLoggedIn) {
            PendingIntent intent = PendingIntent.getService(context, 0, new Intent(context, SipInjectionModule.getPjsipRegisterSipIntentServiceClass()), 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Clearing any existing alarm first keeps repeated calls, one per SIP service start,
            // from stacking timers.
            alarmManager.cancel(intent);

            /*
             * Start timer for re-registration.
             */
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 840000L,
                    840000L, intent);
        } else {
            // When not logged in, any previously scheduled re-registration is removed.
            cancelAlarm(context);
        }
    }

    public static void startRegistration(Context context) {
        Intent intent = new Intent(context, SipInjectionModule.getPjsipRegisterSipIntentServiceClass());
        context.startService(intent);
    }

    @Inject
    protected UserService userService;

    public RegisterSipIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLog.debug(logTag, "onHandleIntent ");

        String sipId = userService.getSipId();
        String password = userService.getPassword();

        AppLog.debug(logTag, "will log in with username = " + sipId);

        // The turn flag comes from the in-memory account when one is loaded, otherwise from the
        // PREF_TURN preference; a missing value leads to plain login.
        String turn;
        if (userService.currentAccount != null) {
            turn = userService.currentAccount.turn;
        } else {
            turn = userService.settings.preferences.getString("PREF_TURN", null);
        }

        // Only the exact value "1" enables TURN. The server string joins host and port with a
        // colon, so host h and port 3478 give "h:3478".
        if (turn != null && turn.equals("1")) {
        	String turnServer = userService.getTurnHost() + ":" + userService.getTurnPort();
            String turnUser = userService.getTurnUser();
            
            // The TURN password uses the same account-then-preference fallback as the flag and
            // stays null if neither source holds it.
            String turnPass = null;
        	if ( userService.currentAccount != null) {
        		turnPass = userService.currentAccount.turnPass;
        		} else {
        		turnPass =  userService.settings.preferences.getString("PREF_TURN_PASS", null);
        	}
           
            loginWithTurn(sipId, password, turnServer, turnUser, turnPass);
        } else {
            login(sipId, password);
        }
    }

    public abstract void login(String username, String password);

    public abstract void loginWithTurn(String username, String password, String turnServer, String turnUser, String turnPass);
}
