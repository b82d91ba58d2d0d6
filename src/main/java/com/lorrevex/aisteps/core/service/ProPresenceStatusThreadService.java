/*
 * A singleton that holds the executor for pro-presence polling, plus the web service and context
 * that ProPresenceStatusThreadService$1 tasks read. stop shuts the executor down.
 */
package com.lorrevex.aisteps.core.service;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.rest.PresenceWebService;

import java.util.concurrent.ScheduledExecutorService;

import unnamed.AppLog;

@Singleton
public class ProPresenceStatusThreadService {

    @Inject
    PresenceWebService presenceWebService;
    @Inject
    Context context;

    public ScheduledExecutorService executor;

    final String tag = this.getClass().getName();

    public final void stop() {
        // Does nothing if the executor was never set or is already shut down, so calling it twice
        // is harmless.
        if (executor != null && !executor.isShutdown()) {
            AppLog.debug(tag, "PROPresenceStatusService shutdown");
            executor.shutdown();
        }
    }
}
