/*
 * Guice provider that lazily builds a SipServiceConnector from the injected Android context and
 * returns that same cached instance afterwards.
 */
package com.lorrevex.aisteps.inject;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import roboguice.RoboGuice;

import unnamed.SipServiceConnector;

@Singleton
public class SipInjectionModule$PjsipSipServiceProviderProvider implements Provider<SipServiceConnector> {
	
	@Inject
	private Context context;
	private SipServiceConnector pjsipSipService;
	@Override
	public SipServiceConnector get() {
		if(pjsipSipService == null){
			pjsipSipService = new SipServiceConnector(context);
		}
		// Repeated on every call, so each request re-injects members into the cached connector.
		RoboGuice.injectMembers(context, pjsipSipService);
		return pjsipSipService;
	}
}
