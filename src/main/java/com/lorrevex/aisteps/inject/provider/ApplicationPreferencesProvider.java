/*
 * Supplies one shared ApplicationPreferences, built from the injected Context on the first get and
 * member-injected again on every get.
 */
package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;

import roboguice.RoboGuice;

@Singleton
public class ApplicationPreferencesProvider implements Provider<ApplicationPreferences> {

    private ApplicationPreferences applicationPreferences;

    @Inject
    private Context context;

    @Override
    public ApplicationPreferences get() {
        if (applicationPreferences == null) {
            applicationPreferences = new ApplicationPreferences(context);
        }
        // Runs on each call, not only after creation, so the cached preferences get their injected
        // fields set before every return.
        RoboGuice.injectMembers(context, applicationPreferences);
        return applicationPreferences;
    }

}
