/*
 * Keeps the SIP service alive across task removal. onStartCommand registers the application's
 * receivers and starts AistepsSipService when preferences say it should run and the user's
 * presence is not OFFLINE. onTaskRemoved stops the SIP service and sets a wake-up alarm that
 * starts this service again 2.5 seconds later, which repeats that check. cancelService undoes both
 * by cancelling that alarm and stopping the service.
 */
package com.lorrevex.aisteps.core.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.google.inject.Inject;
import com.lorrevex.aisteps.AiStepsApplication;
import com.lorrevex.aisteps.enums.PresenceState;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.sip.api.service.AistepsSipService;
import com.lorrevex.aisteps.user.UserService;

import roboguice.service.RoboService;

import unnamed.AppLog;

public class BackgroundApplicationService extends RoboService {
    private static final String TAG = BackgroundApplicationService.class.getName();

    @Inject
    private UserService userService;

    @Inject
    private ApplicationPreferences applicationPreferences;

    public static void cancelService(Context context) {
        AppLog.d(TAG, "was killed cancelService");

        Intent intent = new Intent(context, BackgroundApplicationService.class);

        PendingIntent mAlarmSender;

        // Built with the same component, request code 0 and flags as in scheduleService, so this
        // PendingIntent matches the pending alarm and cancel removes it.
        mAlarmSender = PendingIntent.getService(
				context, 0, intent, 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(mAlarmSender);

        context.stopService(new Intent(context, BackgroundApplicationService.class));
    }

    public static void startService(Context context) {
        context.startService(new Intent(context, BackgroundApplicationService.class));
    }

    public BackgroundApplicationService() {
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Returning null makes this a started-only service that cannot be bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AiStepsApplication application = (AiStepsApplication) getApplication();

        AppLog.d(TAG, "onStartCommand startId = " + startId + " shouldSipServiceBeRunning = " + applicationPreferences.isSipServiceShouldBeRunning());

        // Both conditions are needed: with the preference off or presence OFFLINE the service
        // still runs but neither registers receivers nor starts SIP.
        if (this.applicationPreferences.isSipServiceShouldBeRunning() && !this.userService.getPresenceState().equals(PresenceState.OFFLINE)) {
            application.registerReceivers();
            AistepsSipService.start(this, userService.getPresenceState());
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppLog.d(TAG, "onTaskRemoved");

        // SIP is stopped immediately and comes back only through the scheduled restart of this
        // service.
        AistepsSipService.stop(this);

        scheduleService(getApplication());

        super.onTaskRemoved(rootIntent);
    }

    private static void scheduleService(Context context) {

        AppLog.d(TAG, " scheduleService SHEDULE SERVICE ");

        Intent intent = new Intent(context, BackgroundApplicationService.class);

        PendingIntent mAlarmSender;

        mAlarmSender = PendingIntent.getService(
				context, 0, intent, 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.cancel(mAlarmSender);

        // ELAPSED_REALTIME_WAKEUP counts time since boot including sleep and wakes the device, so
        // the restart fires about 2500 ms after removal even if the device is asleep.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 2500, mAlarmSender);


    }
}
