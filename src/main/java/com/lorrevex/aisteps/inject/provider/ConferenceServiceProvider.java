/*
 * Lazily constructs one ConferenceService and runs RoboGuice member injection on it each time it
 * is requested.
 */
package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.sip.conference.ConferenceService;

import roboguice.RoboGuice;

@Singleton
public class ConferenceServiceProvider implements Provider<ConferenceService> {

    private ConferenceService conferenceService;

    @Inject
    private Context context;

    @Override
    public ConferenceService get() {
        if (conferenceService == null) {
            conferenceService = new ConferenceService();
        }
        RoboGuice.injectMembers(context, conferenceService);
        return conferenceService;
    }

}
