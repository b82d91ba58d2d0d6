/*
 * Guice provider that lazily creates one PjsipCallSessionService and hands it out as the
 * CallSessionRegistry. @Singleton keeps a single provider, so the cached instance is shared.
 */
package com.lorrevex.aisteps.inject;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.sip.impl.pjsip.communication.call.PjsipCallSessionService;

import roboguice.RoboGuice;

import unnamed.CallSessionRegistry;

@Singleton
public class SipInjectionModule$CallSessionServiceProvider implements Provider<CallSessionRegistry> {
	
	@Inject
	private Context context;
	private CallSessionRegistry callSessionService;
	@Override
	public CallSessionRegistry get() {
		if(callSessionService == null){
			callSessionService = new  PjsipCallSessionService();
		}
		// Runs on every get, not just the first, so the shared instance has its members injected
		// again each time it is requested.
		RoboGuice.injectMembers(context, callSessionService);
		return callSessionService;
	}
}
