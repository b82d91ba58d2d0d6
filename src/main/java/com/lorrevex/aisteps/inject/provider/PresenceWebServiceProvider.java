/*
 * Lazily builds a single PresenceWebService and returns that same object on every get, after
 * RoboGuice has injected its members using the provider's context.
 */
package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.rest.PresenceWebService;

import roboguice.RoboGuice;

@Singleton
public class PresenceWebServiceProvider implements Provider<PresenceWebService> {

    private PresenceWebService presenceWebService;

    @Inject
    private Context context;

    @Override
    public PresenceWebService get() {
        if (presenceWebService == null) {
            presenceWebService = new PresenceWebService();
        }
        // Runs on every request, not only after creation.
        RoboGuice.injectMembers(context, presenceWebService);
        return presenceWebService;
    }

}
