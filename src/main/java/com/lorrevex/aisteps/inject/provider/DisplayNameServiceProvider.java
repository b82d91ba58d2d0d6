/*
 * Lazily builds a single DisplayNameService and, on each request, lets RoboGuice fill its injected
 * fields using the injector tied to the context.
 */
package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.rest.DisplayNameService;

import roboguice.RoboGuice;

@Singleton
public class DisplayNameServiceProvider implements Provider<DisplayNameService> {

    private DisplayNameService displayNameService;

    @Inject
    private Context context;

    @Override
    public DisplayNameService get() {
        if (displayNameService == null) {
            // Created only once; later calls skip construction and return this same object after
            // injection.
            displayNameService = new DisplayNameService();
        }
        RoboGuice.injectMembers(context, displayNameService);
        return displayNameService;
    }

}
