/*
 * Supplies a single ConferenceDbHelper built from the injected Context the first time get is
 * called, and reused with its members re-injected on every later call.
 */
package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.db.helper.ConferenceDbHelper;

import roboguice.RoboGuice;

@Singleton
public class ConferenceDbHelperProvider implements Provider<ConferenceDbHelper> {

    private ConferenceDbHelper conferenceDbHelper;

    @Inject
    private Context context;

    @Override
    public ConferenceDbHelper get() {
        // The context field is injected into this provider before get runs, so it is available to
        // build the helper here.
        if (conferenceDbHelper == null) {
            conferenceDbHelper = new ConferenceDbHelper(context);
        }
        RoboGuice.injectMembers(context, conferenceDbHelper);
        return conferenceDbHelper;
    }

}
