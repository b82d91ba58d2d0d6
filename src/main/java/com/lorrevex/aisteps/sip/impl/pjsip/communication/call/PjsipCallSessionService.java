/*
 * Singleton registry that builds PjsipCallSession objects for the base CallSessionRegistry.
 * newSession wraps a sip id and call mode in a fresh session. newSessionById turns a pjsip stack
 * call id into an INCOMING session by reading that call's info from the service.
 */
package com.lorrevex.aisteps.sip.impl.pjsip.communication.call;

import android.content.Context;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.sip.api.communication.call.CallMode;
import com.tlccomsip.api.SipCallSession;

import unnamed.ActiveCall;
import unnamed.AppLog;
import unnamed.CallSessionRegistry;
import unnamed.SipServiceConnector;
import unnamed.SipUriParser;

@Singleton
public class PjsipCallSessionService extends CallSessionRegistry {
	private final static String callSessionServiceTag = PjsipCallSessionService.class
			.getName();

	@Inject
	private SipServiceConnector sipServiceProvider;

	@Inject
	private Context context;

	private SipUriParser uriHelper = new SipUriParser();

	private PjsipCallSession createSession(Long internalSessionId) {

		PjsipCallSession returnValue = null;

		SipCallSession sipSession = null;
		try {
			sipSession = sipServiceProvider.getSipService().getCallInfo(
					internalSessionId.intValue());

		} catch (RemoteException e) {
			AppLog.error(callSessionServiceTag,
					"createSession internalSessionId = " + internalSessionId, e);
		}

		// Null info, from a failed or empty lookup, yields null rather than a session.
		if (sipSession != null) {

			String sipUri = SipUriParser.getRemoteSipId(sipSession);
			// The session takes the stack call's video-sending flag and remote sip id; the stack
			// id itself is not passed, so the new session finds it again through its own lookup.
			returnValue = (PjsipCallSession) createSession(CallMode.INCOMING,
					sipSession.videoSendingEnabled, sipUri);

		}

		return returnValue;
	}

	@Override
	public final ActiveCall newSession(CallMode callSessionMode,
			String callString) {
		return new PjsipCallSession(context, callSessionMode, callString);
	}

	@Override
	public final ActiveCall newSessionById(Long longId) {
		return createSession(longId);
	}

}
