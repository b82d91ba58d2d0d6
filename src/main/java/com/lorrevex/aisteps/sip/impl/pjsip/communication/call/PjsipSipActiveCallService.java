/*
 * Binds the generic active-call service to PjsipCallSession, adding no behaviour beyond the type.
 */
package com.lorrevex.aisteps.sip.impl.pjsip.communication.call;

import com.lorrevex.aisteps.sip.api.communication.call.SipActiveCallService;

public class PjsipSipActiveCallService extends SipActiveCallService<PjsipCallSession>  {
	private final static String activeCallServiceTag = PjsipSipActiveCallService.class
			.getName();

	
}
