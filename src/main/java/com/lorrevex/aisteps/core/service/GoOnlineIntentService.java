/*
 * Brings SIP up when the EXTRA_CURRENT_PRESENCE_STATUS extra holds any state other than OFFLINE;
 * an OFFLINE state does nothing. Depending on whether preferences expect SIP to be running, it
 * either activates the stack or restarts it.
 */
package com.lorrevex.aisteps.core.service;

import android.content.Intent;

import com.google.inject.Inject;
import com.lorrevex.aisteps.enums.PresenceState;
import com.lorrevex.aisteps.sip.api.service.SipStackService;

import roboguice.service.RoboIntentService;

import unnamed.AppLog;
import unnamed.SipRestartTask;

public class GoOnlineIntentService extends RoboIntentService {
    @Inject
    private SipStackService sipStackService;
    private static final String TAG = GoOnlineIntentService.class.getName();

    public GoOnlineIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PresenceState presenceStatus = (PresenceState) intent.getExtras().getSerializable("EXTRA_CURRENT_PRESENCE_STATUS");

        AppLog.d(TAG, "onHandleIntent presenceStatus = " + presenceStatus);

        // if moved to online
        if (!presenceStatus.equals(PresenceState.OFFLINE)) {
            boolean loggedIn = false;
            // If SIP is not expected to be running, it is activated through SipStackService;
            // otherwise the running stack is restarted. The loggedIn flag makes the two paths
            // exclusive, so exactly one of activateIfOnline or SipRestartTask runs per online
            // request.
            if (!sipStackService.applicationPreferences.isSipServiceShouldBeRunning()) {
                //the sip service is not expected to run yet, so activate it instead of restarting
                sipStackService.activateIfOnline();
                loggedIn = true;
            }

            if (!loggedIn) {
                AppLog.d(TAG, "changing to online, starting sip...");
                final SipRestartTask sipRestartTask = new SipRestartTask(this);
                sipRestartTask.execute();
            }
        }
    }
}
