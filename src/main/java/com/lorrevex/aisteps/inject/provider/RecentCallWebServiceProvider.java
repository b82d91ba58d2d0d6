/*
 * Supplies one RecentCallWebService, instantiated on first demand and passed through member
 * injection with the injected Context each time it is requested.
 */
package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.rest.RecentCallWebService;

import roboguice.RoboGuice;

@Singleton
public class RecentCallWebServiceProvider implements Provider<RecentCallWebService> {

    private RecentCallWebService recentCallWebService;

    @Inject
    private Context context;

    @Override
    public RecentCallWebService get() {
        // A cached instance skips construction, so later callers share the object earlier callers
        // received.
        if (recentCallWebService == null) {
            recentCallWebService = new RecentCallWebService();
        }
        RoboGuice.injectMembers(context, recentCallWebService);
        return recentCallWebService;
    }

}
