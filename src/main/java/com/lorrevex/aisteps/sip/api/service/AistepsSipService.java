/*
 * Abstract base for a sticky Android service that owns the SIP stack's lifetime. Its static start
 * and stop helpers launch or stop the concrete class that SipInjectionModule supplies, and start
 * passes the requested presence state as an extra. On the first start command, a background thread
 * starts the active-call service and schedules HTTP and SIP re-registration alarms based on the
 * last login result. It then starts the stack through the subclass hooks if it is not running, and
 * requests a SIP registration unless the presence is OFFLINE. onDestroy reverses this: it cancels
 * the registration alarm, quits calls, stops the stack, clears notifications and asks the
 * navigation list to refresh.
 */
package com.lorrevex.aisteps.sip.api.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.inject.Inject;
import com.lorrevex.aisteps.core.service.HttpReRegistrationService;
import com.lorrevex.aisteps.enums.PresenceState;
import com.lorrevex.aisteps.inject.SipInjectionModule;
import com.lorrevex.aisteps.notification.NotificationService;
import com.lorrevex.aisteps.sip.api.communication.call.SipActiveCallService;
import com.lorrevex.aisteps.ui.NavigationDrawerFragment;
import com.lorrevex.aisteps.user.UserService;

import java.io.Serializable;

import roboguice.service.RoboService;

import unnamed.AppLog;

/**
 * The sip service takes care of the call sessions and account registration.
 */
public abstract class AistepsSipService extends RoboService {
    
    static final String logTag = AistepsSipService.class.getName();

    @Inject
    private NotificationService notificationService;

    @Inject
    UserService userService;

    /**
     * Subclass hooks for the real stack. startSip runs on the worker thread created in
     * onStartCommand, not the main thread, and only when isSipStarted reports false. stopSip is
     * called from onDestroy whether or not the stack was started.
     */
    public abstract void startSip();

    public abstract void stopSip();

    public abstract boolean isSipStarted();

    @Override
    public IBinder onBind(Intent intent) {
        // This is a started-only service: returning null means clients cannot bind to it and can
        // only start or stop it through the static helpers.
        return null;
    }

    public static void stop(Context pService) {  
        pService.stopService(new Intent(pService, SipInjectionModule.getPjsipSipServiceClass()));
    }
        
    public static void start(Context context, PresenceState presenceState) {
        Intent intent = new Intent(context, SipInjectionModule.getPjsipSipServiceClass());
        AppLog.error(logTag, "Starting sip service");
        // The worker thread reads this extra back; an OFFLINE value makes it skip the registration
        // request, but the stack is still started.
        intent.putExtra("EXTRA_PRESENCE_STATE", presenceState);
        context.startService(intent);
    }

    @Override
    public void onDestroy() {
        AppLog.debug(logTag, "!!!onDestroy");
        // The repeating re-registration alarm is cancelled first so that it cannot start the
        // register service again after the stack is stopped below.
        RegisterSipIntentService.cancelAlarm(this);
        SipActiveCallService.sendFullQuit(this);
        stopSip();

        AppLog.debug(logTag, "sent broadcast ACTION_SIP_SERVICE_STOPPED_FOR_OFFLINE_SERVICE ACTION_SIP_SERVICE_STOPPED_FOR_SIP_RESTARTER");
        
        notificationService.cancelAll();
        Intent refreshOverview = new Intent(NavigationDrawerFragment.ENABLE_LIST_ACTION);
        sendBroadcast(refreshOverview);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Only the first start command of this instance does the setup. Later startService calls,
        // such as a second start with a different presence state, just return START_STICKY without
        // reading the extra.
        if (startId == 1) {
            // do not run on main UI thread
            new Thread() {
                @Override
                public final void run() {
                    super.run();

                    SipActiveCallService.startCallService(AistepsSipService.this);

                    boolean lastLoginSuccessful = userService.wasLastLoginSuccessful();
                    HttpReRegistrationService.scheduleService(getApplicationContext(), lastLoginSuccessful);
                    RegisterSipIntentService.scheduleRegistration(getApplicationContext(), lastLoginSuccessful);

                    AppLog.debug(logTag, System.currentTimeMillis() + " onStartCommand START isSipStarted = " + isSipStarted());
                    
                    if (!isSipStarted()) {
                        startSip();
                    }
                    
                    // When the system restarts a sticky service, the intent is null and this
                    // yields null. Null is not OFFLINE, so registration is requested in that case.
                    Serializable intentValue = intent != null ? intent.getSerializableExtra("EXTRA_PRESENCE_STATE") : null;
                    if(!PresenceState.OFFLINE.equals(intentValue)) {
                        RegisterSipIntentService.startRegistration(AistepsSipService.this);
                    }
                }
            }.start();
        }
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }
}
