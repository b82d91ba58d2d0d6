/*
 * Provides one PresenceStatusService, held in a field named presenceStatusThread, built lazily and
 * injected again through the context's injector each time get is called.
 */
package com.lorrevex.aisteps.inject.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import roboguice.RoboGuice;

import unnamed.PresenceStatusService;

@Singleton
public class PresenceStatusThreadServiceProvider implements Provider<PresenceStatusService> {

	private PresenceStatusService presenceStatusThread;

	@Inject
	private Context context;

    @Override
    public PresenceStatusService get() {
        if (presenceStatusThread == null) {
        	// No-argument construction; member injection below supplies its dependencies.
        	presenceStatusThread = new PresenceStatusService();
        }
        RoboGuice.injectMembers(context, presenceStatusThread);
        return presenceStatusThread;
    }

}
