/*
 * Supplies one DisplayNameDbHelper built from the injected Application rather than a plain
 * Context, and injects its members through that Application on every get.
 */
package com.lorrevex.aisteps.inject.provider;

import android.app.Application;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.db.helper.DisplayNameDbHelper;

import roboguice.RoboGuice;

@Singleton
public class DisplayNameDbHelperProvider implements Provider<DisplayNameDbHelper> {

    private DisplayNameDbHelper displayNameDbHelper;

    @Inject
    private Application application;

    @Override
    public DisplayNameDbHelper get() {
        if (displayNameDbHelper == null) {
            // The same Application object both builds the helper and selects the injector for
            // injectMembers below.
            displayNameDbHelper = new DisplayNameDbHelper(application);
        }
        RoboGuice.injectMembers(application, displayNameDbHelper);
        return displayNameDbHelper;
    }

}
