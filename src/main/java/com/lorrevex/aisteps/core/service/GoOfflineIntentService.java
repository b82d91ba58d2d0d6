/*
 * Handles a go-offline request on the IntentService worker thread by logging and asking
 * UnregisterSipIntentService to unregister from SIP.
 */
package com.lorrevex.aisteps.core.service;

import android.content.Intent;

import com.google.inject.Inject;
import com.lorrevex.aisteps.notification.NotificationService;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.sip.api.service.UnregisterSipIntentService;

import roboguice.service.RoboIntentService;

import unnamed.AppLog;

public class GoOfflineIntentService extends RoboIntentService {
    private static final String TAG = GoOfflineIntentService.class.getName();
    @Inject
    private NotificationService notificationService;

    @Inject
    private ApplicationPreferences applicationPreferences;

    public GoOfflineIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLog.d(TAG, "changing to offline, unregistering...");
        // The incoming intent's extras are not read, so every request leads to the same unregister
        // call.
        UnregisterSipIntentService.requestUnregister(this);
    }
}
