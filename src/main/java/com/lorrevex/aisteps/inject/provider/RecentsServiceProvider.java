/*
 * Hands out a shared RecentsService constructed from the injected Context on first get and
 * member-injected through that context on every get.
 */
package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.recents.RecentsService;

import roboguice.RoboGuice;

@Singleton
public class RecentsServiceProvider implements Provider<RecentsService> {

    private RecentsService recentsService;

    @Inject
    private Context context;

    @Override
    public RecentsService get() {
        if (recentsService == null) {
            // The constructor receives the context before any of the service's injected fields are
            // set.
            recentsService = new RecentsService(context);
        }
        RoboGuice.injectMembers(context, recentsService);
        return recentsService;
    }

}
