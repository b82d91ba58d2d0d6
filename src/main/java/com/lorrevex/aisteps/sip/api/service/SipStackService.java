/*
 * Injected singleton that records in application preferences that the SIP service should be
 * running. It only ever sets the flag to true, never clears it.
 */
package com.lorrevex.aisteps.sip.api.service;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.enums.PresenceState;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.user.UserService;

import unnamed.AppLog;

@Singleton
public class SipStackService {

    @Inject
    public ApplicationPreferences applicationPreferences;

    @Inject
    private UserService userService;

    @Inject
    private Context context;

    private static final String logTag = SipStackService.class.getName();

    public SipStackService() {
        AppLog.debug(logTag, "<init>");
    }
    
    /**
     * Marks the sip service as needing to run unless the user is offline
     */
    public final void activateIfOnline() {
        PresenceState presenceState = userService.getPresenceState();
        // A null presence state is not equal to OFFLINE, so it counts as online here and sets the
        // flag.
        if (!PresenceState.OFFLINE.equals(presenceState)) {
            applicationPreferences.setSipServiceShouldBeRunning(true);
        }
    }
}
