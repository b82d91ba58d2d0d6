/*
 * Wraps one call in the pjsip SIP service for the app's generic CallSession API. Most operations
 * go through the injected SipServiceConnector to the ISipService, and they log RemoteException and
 * swallow it, so callers get false, null or no effect. The stack's call id is not known when the
 * session is built. getPjsipCallId finds it lazily by scanning the stack's calls for an active one
 * whose remote sip id matches this session, then caches it; accept, hangup, hold, media queries
 * and video binding all depend on that lookup. Outgoing calls are started by
 * callThroughUserAccount, using the stored account for the current user's sip id.
 */
package com.lorrevex.aisteps.sip.impl.pjsip.communication.call;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.SurfaceView;
import android.view.View;

import com.google.inject.Inject;
import com.lorrevex.aisteps.sip.api.communication.call.CallMode;
import com.lorrevex.aisteps.sip.api.communication.call.CallSession;
import com.lorrevex.aisteps.sip.api.receiver.AistepsSipInviteReceiver;
import com.lorrevex.aisteps.sip.conference.ConferenceService;
import com.lorrevex.aisteps.user.UserService;
import com.tlccomsip.api.SipCallSession;
import com.tlccomsip.api.SipProfile;
import com.tlccomsip.service.SipService;

import org.webrtc.videoengine.ViERenderer;

import roboguice.RoboGuice;

import unnamed.AccountCallRequest;
import unnamed.AppLog;
import unnamed.CallRequestListener;
import unnamed.ISipService;
import unnamed.SipProfileLookup;
import unnamed.SipServiceConnector;
import unnamed.SipUriHelper;
import unnamed.SipUriParser;

public class PjsipCallSession extends CallSession {
	public static final long serialVersionUID = 13598123457L;
	final static String callSessionTag = PjsipCallSession.class.getName();

	@Inject private UserService userService;
	
	@Inject SipServiceConnector sipServiceProvider;

	/**
	 * Starts at the no-call-session sentinel and is replaced by the stack id the first time
	 * getPjsipCallId finds a match; this class never resets it afterwards.
	 */
	private int pjsipCallId = (int) AistepsSipInviteReceiver.NO_CALL_SESSION_ID.longValue();

	private SipProfileLookup pjsipAccountHelper = new SipProfileLookup();

	private SipUriHelper pjsipUriHelper = new SipUriHelper();

	private SipUriParser uriHelper = new SipUriParser();

	/**
	 * A pjsip call session can be initialized with an id that will be used with the sip service
	 */
	public PjsipCallSession(Context ctxt, CallMode initialCallMode,
			String remoteSipId) {
		super(ctxt, initialCallMode, remoteSipId);
		// Fills the @Inject fields userService and sipServiceProvider; they are null until this
		// line runs, so nothing before it may reach the service.
		RoboGuice.injectMembers(ctxt, this);
	}
	
	/**
	 * Looks up the active sip stack call whose remote sip id matches this session.
	 * 
	 * @return the stack call id, or the no-call-session id if no valid call
	 *         matches.
	 */
	private int cancelOutgoingCallTimeout() {
		// Returned unchanged when the service throws or no call matches, so callers compare the
		// result against this sentinel.
		int callId = (int) AistepsSipInviteReceiver.NO_CALL_SESSION_ID.longValue();
		try {
			final ISipService service = sipServiceProvider.getSipService();

			AppLog.debug(callSessionTag,
					"findInternalCallSessionIdFromRemoteSipId call size "
							+ service.getCalls().length);
			// getCalls is fetched again here rather than reused from the log line, so the list
			// scanned may differ from the size logged.
			for (SipCallSession c : service.getCalls()) {
				AppLog.debug(
						callSessionTag,
						"findInternalCallSessionIdFromRemoteSipId remote contact for pjsip call = "
								+ c.remoteContact
								+ " remoteSipId= "
								+ getRemoteSipId() + " call info "
								+ " is active? " + c.isActive()
								+ " is after ended " + c.isIdle()
								+ " call id = " + c.callId);

				// A call matches only if it is active, not idle, and its remote sip id, parsed
				// from fresh call info, equals this session's. The loop breaks on the first match,
				// so with two live calls to the same peer the earlier one in the array wins.
				if (c.isActive()
						&& !c.isIdle()
						&& getRemoteSipId().equals(
								SipUriParser.getRemoteSipId(service.getCallInfo(c.callId)))) {
					callId = c.callId;
					break;
				}
			}
		} catch (RemoteException e) {
			AppLog.error(callSessionTag, "findInternalCallSessionIdFromRemoteSipId", e);
		}

		if (callId == (int) AistepsSipInviteReceiver.NO_CALL_SESSION_ID.longValue()) {
			AppLog.debug(callSessionTag,
					"Could not find valid call session in pjsip");
		}

		return callId;
	}

	public SipCallSession getCurrentPjsipCallSession() {
		// Returns null when the service is not bound or the lookup throws; the id passed on may
		// still be the sentinel if no stack call matched.
		if (sipServiceProvider.getSipService() != null) {
			try {
				return sipServiceProvider.getSipService().getCallInfo(getPjsipCallId());
			} catch (RemoteException e) {
				AppLog.error(callSessionTag, "error", e);
			}
		}
		return null;
	}

	public int getPjsipCallId() {
		// Once a real id is cached, later calls skip the scan; while it is still the sentinel,
		// every call rescans the stack with its service round trips.
		if (pjsipCallId == (int) AistepsSipInviteReceiver.NO_CALL_SESSION_ID.longValue()) {
			// Lazy lookup of the call id in the sip stack
			pjsipCallId = cancelOutgoingCallTimeout();
		}
		return pjsipCallId;
	}

	@Override
	public SurfaceView getVideoConsumerPreview(Context ctxt) {
		// The renderer view is returned whatever the call lookup gives; the call info fetched
		// below only feeds the log message.
		final SurfaceView renderView = ViERenderer.CreateRenderer(ctxt, true);
		SipCallSession sipCallSession = null;
		try {
			sipCallSession = sipServiceProvider.getSipService().getCallInfo(getPjsipCallId());
		} catch (RemoteException e) {
			AppLog.error(callSessionTag, "error", e);
		}
		AppLog.debug(callSessionTag, "[VIDEO] Render window added renderView = "
				+ renderView + " getPjsipCallId() = " + getPjsipCallId()
				+ " sipCallSession = " + sipCallSession);

		return renderView;
	}

	@Override
	public SurfaceView getVideoProducerPreview(Context ctxt) {
		final SurfaceView cameraPreview;
		SipCallSession sipCallSession = null;
		// A null context yields a null preview without touching the service.
		if (ctxt != null) {
			cameraPreview = ViERenderer.CreateLocalRenderer(ctxt);
			
			try {
				sipCallSession = sipServiceProvider.getSipService().getCallInfo(getPjsipCallId());
			} catch (RemoteException e) {
				AppLog.error(callSessionTag, "error", e);
			}
			AppLog.debug(callSessionTag,
					"[VIDEO] Create Local Renderer cameraPreview = "
							+ cameraPreview + " sipCallSession = "
							+ sipCallSession);	
		}
		else cameraPreview = null;

		return cameraPreview;
	}

	@Override
	public boolean handleAcceptCall() {
		try {
			AppLog.debug(callSessionTag, "handleAcceptCall getPjsipCallId() = "
					+ getPjsipCallId());
			// Answers with SIP code 200; a service status of 0 is the only result treated as
			// success, and any other status or a RemoteException returns false.
			int status = sipServiceProvider.getSipService().answer(getPjsipCallId(), 200);
			AppLog.debug(callSessionTag, "handleAcceptCall status = " + status);

			if (status == 0) {
				return true;
			}
		} catch (RemoteException e) {
			AppLog.error(callSessionTag, "handleAcceptCall", e);
		}
		return false;
	}

	@Override
	public void handleHangupCall() {
		try {
			int pjsipId = getPjsipCallId();
			// Skips the hangup when no matching stack call was found, so ending a session that
			// never reached the stack only logs.
			if (pjsipId != (int) AistepsSipInviteReceiver.NO_CALL_SESSION_ID.longValue()) {
				int status = sipServiceProvider.getSipService().hangup(pjsipId, 0);
				AppLog.debug(callSessionTag, "handleHangupCall status " + status
						+ " pjsipCallId = " + getPjsipCallId()
						+ " total calls in stack = "
						+ sipServiceProvider.getSipService().getCalls().length);
			} else {
				AppLog.debug(callSessionTag, "Invalid pjsipCallId !!!");
			}
		} catch (RemoteException e) {
			AppLog.error(callSessionTag, "handleHangupCall", e);
		}
	}

	@Override
	public boolean handleMakeCall() {

		// The remote sip id is turned into a sip URI, and isVideoSendingEnabled travels to
		// makeCallWithOptions under the key opt_call_video.
		final String toCall = SipUriHelper.toSipUri(getRemoteSipId());
		Bundle bundle = new Bundle();
		bundle.putBoolean("opt_call_video", isVideoSendingEnabled());
		return callThroughUserAccount(bundle, toCall);
	}

	@Override
	public void hold() {
		try {
			// isOnLocalHold is read before and after the request only for logging, and each read
			// is another getCallInfo round trip.
			AppLog.debug(
					callSessionTag,
					"hold callSessionContainer before isOnLocalHold = "
							+ isOnLocalHold());
			int result = sipServiceProvider.getSipService().hold(getPjsipCallId());
			AppLog.debug(
					callSessionTag,
					"hold callSessionContainer result = " + result
							+ " after  isOnLocalHold = " + isOnLocalHold());
		} catch (RemoteException e) {
			AppLog.error(callSessionTag, "hold callSessionContainer", e);
		}

	}

	@Override
	public boolean isMicrophoneMuted() {
		boolean muted = false;

		try {
			// Reads the service's current media state rather than a value for this call id; a
			// RemoteException also yields false.
			muted = sipServiceProvider.getSipService().getCurrentMediaState().microphoneMuted;
		} catch (RemoteException e) {
			AppLog.error(callSessionTag, "isMicrophoneMuted", e);
		}

		return muted;
	}

	@Override
	public boolean isOnLocalHold() {
		boolean result = false;
		try {
			SipCallSession currentPjSession;
			currentPjSession = sipServiceProvider.getSipService().getCallInfo(
					getPjsipCallId());
			// media status 2: held locally
			if (currentPjSession.mediaStatus == 2) {
				result = true;
			}
		} catch (RemoteException e) {
			AppLog.error(callSessionTag, "isOnLocalHold ", e);

			AppLog.debug(callSessionTag, "isOnLocalHold false");
		}
		return result;
	}

	@Override
	public boolean isOnRemoteHold() {
		boolean result = false;
		try {
			SipCallSession currentPjSession;
			currentPjSession = sipServiceProvider.getSipService().getCallInfo(
					getPjsipCallId());
			// media status 0: no media
			if (currentPjSession.mediaStatus == 0
					&& currentPjSession.isActive()
					&& !currentPjSession.isConnected()) {
				result = true;
			}
		} catch (RemoteException e) {
			AppLog.error(callSessionTag, "isOnRemoteHold ", e);
			AppLog.debug(callSessionTag, "isOnRemoteHold false");
		}
		return result;
	}

	private boolean callThroughUserAccount(final Bundle options, final String toCall) {

		// -1 means no account; if the user has no stored profile for their sip id, the method
		// returns false without placing a call.
		Long accountToUse = -1l;
		SipProfile account = SipProfileLookup.getExistingAccount(context,
				userService.getSipId());

		if (account != null) {
			accountToUse = account.id;
		}

		// Non-negative ids dial directly and return true once makeCallWithOptions is sent; a
		// RemoteException falls through to false.
		if (accountToUse >= 0) {
			// It is a valid account, so let's go for the call
			try {
				AppLog.debug(callSessionTag,
						"makeCallWithOptions toCall = " + toCall
								+ " accountToUse.intValue() = "
								+ accountToUse.intValue() + " options "
								+ options);
				sipServiceProvider.getSipService().makeCallWithOptions(toCall,
						accountToUse.intValue(), options);
				return true;
			} catch (RemoteException e) {
				AppLog.e(callSessionTag,"Service can't be called to make the call");
			}
		} else if (accountToUse != -1) {
			
			// Reached only for ids below -1: the call is handed to AccountCallRequest, and true is
			// returned at once, before its listener runs.
			new AccountCallRequest(context).requestCall(accountToUse, toCall,
					new CallRequestListener() {
						@Override
						public void onResult(AccountCallRequest request) {
							try {
								String newOutgoingCall = request.outgoingNumber;
								if (sipServiceProvider.getSipService() != null
										&& newOutgoingCall != null) {
									try {
										// The number is registered with ignoreNextOutgoingCall
										// before the pending intent fires; if the service is
										// unbound or the number is null, this step is skipped and
										// the intent is still sent.
										sipServiceProvider.getSipService().ignoreNextOutgoingCall(
												newOutgoingCall);
									} catch (RemoteException e) {
										AppLog.debug(callSessionTag,
												"Impossible to ignore next outgoing call",
												e);
									}
								}

								request.pendingIntent.send();
							} catch (PendingIntent.CanceledException e) {
								AppLog.debug(callSessionTag, "Pending intent cancelled", e);
							}
						}
					});

			return true;
		}
		return false;
	}

	@Override
	public void setSpeakerphoneOn(boolean shouldBeOn) {
		AppLog.debug(
				callSessionTag,
				"setSpeakerphoneOn shouldBeOn = " + shouldBeOn
						+ " isCallEnded() = " + isCallEnded());
		// After the call has ended the request is dropped; any exception, including one from an
		// unbound service, is logged instead of thrown.
		if (!isCallEnded()) {
			try {
				sipServiceProvider.getSipService().setSpeakerphoneOn(shouldBeOn);
			} catch (Exception e) {
				AppLog.error(callSessionTag, "setSpeakerphoneOn", e);
			}
		}
	}

	@Override
	public void muteMicrophone(boolean shouldBeMuted) {
		try {
			// Mute is applied through the service as a whole, with no call id passed.
			sipServiceProvider.getSipService().setMicrophoneMute(shouldBeMuted);
		} catch (RemoteException e) {
			AppLog.error(callSessionTag, "error", e);
		}
	}

	@Override
	public void unhold() {
		try {
			AppLog.debug(
					callSessionTag,
					"unhold callSessionContainer before isOnLocalHold = "
							+ isOnLocalHold());
			// Resuming is a reinvite on this call with true as the flag, rather than a dedicated
			// unhold request.
			int result = sipServiceProvider.getSipService().reinvite(getPjsipCallId(), true);
			AppLog.debug(
					callSessionTag,
					"unhold callSessionContainer result = " + result
							+ " after  isOnLocalHold = " + isOnLocalHold());
		} catch (RemoteException e) {
			AppLog.error(callSessionTag, "unhold callSessionContainer", e);
		}

	}	

	
	@Override
	public void startVideoConsumerPreview(SurfaceView videoPreview) {
		
		// Binds the given view with false as the last argument, where startVideoProducerPreview
		// passes true for the local camera view.
		SipService.setVideoWindow(getPjsipCallId(), videoPreview, false);
	}

	@Override
	public void startVideoProducerPreview(SurfaceView videoPreview) {
		// A null view skips the layout steps but is still passed on to setVideoWindow.
		if (videoPreview != null) {
			videoPreview.setVisibility(View.VISIBLE);
			videoPreview.getHolder().setSizeFromLayout();
			videoPreview.bringToFront();
		}
		SipService.setVideoWindow(getPjsipCallId(), videoPreview, true);
		
	}

	@Override
	public void startRingTone() {
		AppLog.debug(callSessionTag, "startRingTone ConferenceService.isSipIdAConference(getRemoteSipId()) = " + ConferenceService.isConferenceId(getRemoteSipId()) + " getCallMode() = " + getCallMode().toString());
		//If this is an incoming conference call we must start ringing
		if(ConferenceService.isConferenceId(getRemoteSipId()) && getCallMode().equals(CallMode.CONFERENCE_INCOMING)) {
			// Other calls, including plain incoming ones, never ring here; a missing service skips
			// the ring without logging.
			ISipService pjsipService = sipServiceProvider.getSipService();
			if(pjsipService != null) {
				try {
					pjsipService.startRingTone(getRemoteSipId());
				} catch (RemoteException e) {
					AppLog.error(callSessionTag, "startRingTone", e);
				}
			}
		}
		
	}

	/**
	 * Ringback is not played by this class; both ringback methods do nothing.
	 */
	@Override
	public void startRingBackTone() {
	}

	@Override
	public void stopRingTone() {
		try {
			//If this is an incoming conference call we must stop ringing
			if(ConferenceService.isConferenceId(getRemoteSipId()) && CallMode.CONFERENCE_INCOMING.equals(getCallMode())) {
				ISipService pjsipService = sipServiceProvider.getSipService();
				if(pjsipService != null) {
						pjsipService.stopRingTone();

				}
			}
			
		} catch (RemoteException e) {
			AppLog.error(callSessionTag, "startRingTone", e);
		}
		
	}

	@Override
	public void stopRingBackTone() {
	}

}
