/*
 * Guice provider that lazily builds a PjsipSipMessageSender with the injected Android context and
 * serves it as the AbstractMessageSender.
 */
package com.lorrevex.aisteps.inject;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.sip.impl.pjsip.communication.messaging.PjsipSipMessageSender;

import roboguice.RoboGuice;

import unnamed.AbstractMessageSender;

@Singleton
public class SipInjectionModule$SipMessageSenderProvider implements Provider<AbstractMessageSender> {
	@Inject
	private Context context;
	private AbstractMessageSender sipMessageSender;


	@Override
	public AbstractMessageSender get() {
		if(sipMessageSender == null){
			sipMessageSender = new PjsipSipMessageSender(context);
		}
		// Runs after the null check on every get, so the first call injects before returning and
		// later calls inject again.
		RoboGuice.injectMembers(context, sipMessageSender);
		return sipMessageSender;
	}
}
