/*
 * Provides a shared HistoryWebService built on first get and member-injected through the injected
 * context each time it is returned.
 */
package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.rest.HistoryWebService;

import roboguice.RoboGuice;

@Singleton
public class HistoryWebServiceProvider implements Provider<HistoryWebService> {

    /**
     * Holds the one instance returned by every call for this provider's lifetime.
     */
    private HistoryWebService historyWebService;

    @Inject
    private Context context;

    @Override
    public HistoryWebService get() {
        if (historyWebService == null) {
            historyWebService = new HistoryWebService();
        }
        RoboGuice.injectMembers(context, historyWebService);
        return historyWebService;
    }

}
