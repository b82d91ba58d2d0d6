/*
 * Guice module for the SIP layer. configure binds the connector, the call session registry and the
 * message sender to provider classes that each cache a pjsip-backed instance. Static getters
 * expose the pjsip service and active-call classes.
 */
package com.lorrevex.aisteps.inject;

import com.google.inject.AbstractModule;
import com.lorrevex.aisteps.sip.impl.pjsip.communication.call.PjsipSipActiveCallService;
import com.lorrevex.aisteps.sip.impl.pjsip.service.PjsipRegisterSipIntentService;
import com.lorrevex.aisteps.sip.impl.pjsip.service.PjsipSipServiceAisteps;
import com.lorrevex.aisteps.sip.impl.pjsip.service.PjsipUnregisterSipIntentService;

import unnamed.CallSessionRegistry;
import unnamed.AbstractMessageSender;
import unnamed.SipServiceConnector;

public class SipInjectionModule extends AbstractModule{

	/**
	 * These return Class objects rather than instances, so callers can name these service classes
	 * without importing them.
	 */
	public static Class<?> getPjsipActiveCallServiceClass() {
		return PjsipSipActiveCallService.class;
	}

	public static Class<?> getPjsipSipServiceClass() {
		return PjsipSipServiceAisteps.class;
	}
	
	public static Class<?> getPjsipRegisterSipIntentServiceClass() {
		return PjsipRegisterSipIntentService.class;
	}

	public static Class<?> getPjsipUnregisterSipIntentServiceClass() {
		return PjsipUnregisterSipIntentService.class;
	}
	
	/**
	 * Binding to provider classes lets Guice create each provider and inject its Context field
	 * before the first get.
	 */
	@Override
	public void configure() {
		bind(SipServiceConnector.class).toProvider(SipInjectionModule$PjsipSipServiceProviderProvider.class);
		bind(CallSessionRegistry.class).toProvider(SipInjectionModule$CallSessionServiceProvider.class);
		bind(AbstractMessageSender.class).toProvider(SipInjectionModule$SipMessageSenderProvider.class);
	}
}
