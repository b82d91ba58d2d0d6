/*
 * Runs a presence check for one SIP id per start request. onHandleIntent runs on the IntentService
 * worker thread, reads the user extra and executes a PresenceCheckTask with this service. The
 * static getters expose a given instance's injected UserService and PresenceWebService.
 * cancelPresenceAlarm cancels an alarm that would start this service.
 */
package com.lorrevex.aisteps.core.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.inject.Inject;
import com.lorrevex.aisteps.rest.PresenceWebService;
import com.lorrevex.aisteps.user.UserService;

import roboguice.service.RoboIntentService;

import unnamed.PresenceCheckTask;

public class CheckPresenceService extends RoboIntentService {
    private static final String TAG = CheckPresenceService.class.getName();
    @Inject
    private UserService userService;

    @Inject
    private PresenceWebService presenceWebService;

    public CheckPresenceService() {
        super(TAG);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents are skipped; a missing user extra is still passed to the task as null.
        if (intent != null) {
            final String sipId = intent.getStringExtra("user");
            new PresenceCheckTask(this, (byte) 0).execute(sipId);
        }
    }

    public static UserService getUserService(CheckPresenceService checkPresenceService) {
        return checkPresenceService.userService;
    }

    public static PresenceWebService getPresenceWebService(CheckPresenceService checkPresenceService) {
        return checkPresenceService.presenceWebService;
    }

    public static void cancelPresenceAlarm(Context context) {
        Intent intent = new Intent(context, CheckPresenceService.class);

        PendingIntent mAlarmSender;

        // The alarm is identified by this component and request code 0, so this cancels an alarm
        // set with an equivalent intent and request code.
        mAlarmSender = PendingIntent.getService(
                context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(mAlarmSender);
    }
}
