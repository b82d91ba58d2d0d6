/*
 * Provides the EventConferenceSipService type as one lazily created instance whose injected
 * members are filled again from the context's injector on every get.
 */
package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.sip.conference.EventConferenceSipService;

import roboguice.RoboGuice;

@Singleton
public class EventConferenceServiceProvider implements Provider<EventConferenceSipService> {

	private EventConferenceSipService eventConferenceSipService;

	@Inject
	private Context context;

    @Override
    public EventConferenceSipService get() {
        if (eventConferenceSipService == null) {
        	// Built with no arguments; anything it needs arrives through injectMembers below.
        	eventConferenceSipService = new EventConferenceSipService();
        }
        RoboGuice.injectMembers(context, eventConferenceSipService);
        return eventConferenceSipService;
    }

}
