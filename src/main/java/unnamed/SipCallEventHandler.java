/*
 * Turns pjsua call, message and registration callbacks received through SipEventHandler into
 * Android broadcasts limited to this app's package. For an incoming call, handleIncomingCall
 * chooses between an automatic response and ringing while holding the base lock, and
 * on_incoming_call then announces the call if it is early. Call-state changes become connected,
 * in-progress and terminated broadcasts, and pager results become sent or failed broadcasts.
 * Account profiles become registered, failed or unregistered broadcasts. All three helper
 * suppliers return the base class's context, so every broadcast goes through that one context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tlccomsip.api.SipCallSession;
import com.tlccomsip.api.SipProfile;
import com.tlccomsip.service.SipService;
import com.tlccomsip.service.impl.SipCallSessionImpl;

import org.pjsip.pjsua.SWIGTYPE_p_pjmedia_sdp_session;
import org.pjsip.pjsua.SWIGTYPE_p_pjsip_rx_data;
import org.pjsip.pjsua.SWIGTYPE_p_pjsip_transaction;
import org.pjsip.pjsua.pj_pool_t;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjmedia_event;
import org.pjsip.pjsua.pjmedia_rect_size;
import org.pjsip.pjsua.pjsip_event;
import org.pjsip.pjsua.pjsip_status_code;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_vid_win_info;

public class SipCallEventHandler extends SipEventHandler {
	
	private static final String TAG16 = SipCallEventHandler.class.getName();
	
	/**
	 * Each of the three anonymous suppliers returns this handler's context, so a broadcast sent
	 * through any of them reaches the same app; callBroadcaster also provides broadcastInProgress.
	 */
	private BaseContextHolder contextSupplier = new BaseContextHolder() {
		@Override
		public final Context getContext() {
			return SipCallEventHandler.this.context;
		}
	};
	
	private HttpStatusHelper messageBroadcaster = new HttpStatusHelper() {
		@Override
		public final Context getContext() {
			return SipCallEventHandler.this.context;
		}
	};

	private CallSessionNotifier callBroadcaster = new CallSessionNotifier() {
		@Override
		public final Context getContext() {
			return SipCallEventHandler.this.context;
		}
	};
	

	public SipCallEventHandler(Context context) {
		super(context);
		AppLog.debug(TAG16, "<init>");
	}
	
	/**
	 * Setting the package limits delivery to receivers inside the target's own app; the intent
	 * passed in is changed in place.
	 */
	private static void sendBroadcastInApp(Context target, Intent intent) {
		intent.setPackage(target.getPackageName());
		target.sendBroadcast(intent);
	}
	
	/**
	 * Decides how to answer a new call while holding the base lock, which is released in finally.
	 * An autoRespondCode of 200 or more is sent as the final answer, and anything lower sends 180
	 * Ringing. The call handler is launched for every code below 300: 0 rings and launches, 200
	 * answers and launches, and 486 only rejects.
	 */
	private void handleIncomingCall(int accountId, int callId, SWIGTYPE_p_pjsip_rx_data rdata) {
		boolean hasActiveCalls = false;
		lock();

		if (service != null && service.callHandler != null) {
			SipCallSessionImpl[] activeCallInfos = getCalls();
			if (activeCallInfos != null) {
				for (SipCallSessionImpl callInfo : activeCallInfos) {
					// A call counts as another active call only if it is not idle and its id
					// differs, so the new call itself never counts.
					if (!callInfo.isIdle() && callInfo.callId != callId) {
						hasActiveCalls = true;
					}
				}
			}
		}
		try {
			SipCallSessionImpl callInfo = getCallInfo(callId, null);
			AppLog.debug(TAG16, "Incoming call << for account "+ accountId);
			String remoteContact = callInfo.remoteContact;
			callInfo.isIncoming = true;

			SipProfile account = service.getAccount(accountId);
			// Check if we should accept the call or not
			Bundle extras = new Bundle();
			// Any Call-Info header of the incoming request is copied into extras, where the
			// auto-answer decision can read it.
			extractHeader("Call-Info", rdata, extras);

			int autoRespondCode = service.callHandler.shouldAutoAnswer(remoteContact, account, extras);
			AppLog.debug(TAG16, "Should I anto answer ? " + autoRespondCode);

			if (autoRespondCode >= 200) {
				// Respond with the given code
				service.respondToCall(callId, autoRespondCode);
			} else {
				//If no automatic response, send ringing...
				service.respondToCall(callId, 180);
				if (service.ringer != null) {
					// Full ringing happens only when the phone has no cellular call and no other
					// SIP call is active; otherwise the waiting tone marks a second call.
					if(service.callHandler.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE && !hasActiveCalls) {
						service.ringer.startRinging(remoteContact);
					}else {
						service.ringer.playWaitingTone();
					}
				}
				notifyCallEvent("RINGING", remoteContact);
			}

			if (autoRespondCode < 300) {
				launchCallHandler(callInfo);
				AppLog.debug(TAG16, "Incoming call >> launchCallHandler(callInfo)");
			}
		} catch (SipService.SameThreadException e) {
		}
		finally {
			unlock();
		}
	}
	
	/**
	 * Asks pjsua for the info of video window 0 and reads its width and height when a size is
	 * reported.
	 */
	private static void logVideoWindowSize() {
		pjsua_vid_win_info winInfo = new pjsua_vid_win_info();
		pjsua.vid_win_get_info(0, winInfo);
		pjmedia_rect_size size = winInfo.getSize();
		if (size != null) {
			size.getW();
			size.getH();
		}
	}
	
	@Override
	public void on_pager(int call_id, pj_str_t from, pj_str_t to, pj_str_t contact, pj_str_t mime_type, pj_str_t body) {
		String fromString = SipUriUtils.extractSipId(PjStrUtils.asString(from));
		String contactString = PjStrUtils.asString(contact);
		String toString = PjStrUtils.asString(to);
		String bodyString = PjStrUtils.asString(body);
		String mimeTypeString = PjStrUtils.asString(mime_type);

		super.on_pager(call_id, from, to, contact, mime_type, body);
	}
	
	@Override
	public void on_pager_status(int call_id, pj_str_t to, pj_str_t body, pjsip_status_code statusCode, pj_str_t reason) {
		String fromString = SipUriUtils.extractSipId(PjStrUtils.asString(to));
		String reasonString = PjStrUtils.asString(reason);
		String bodyString = PjStrUtils.asString(body);
		
		statusCode.swigValue();
		super.on_pager_status(call_id, to, body, statusCode, reason);
	}
	
	
	@Override
	protected final synchronized void launchCallHandler(SipCallSession callInfo) {
		AppLog.debug(TAG16, "[VIDEO] launchCallHandler " + callInfo);
	}
	
	@Override
	public final void onIncomingMessage(String remotePartySipId, String contentType, String messageText, SWIGTYPE_p_pjsip_rx_data rdata) {
		// The Call-ID is read from this message's own SIP headers through HeaderLookup.
		HeaderLookup headerLookup = new HeaderLookup(this, rdata);
		String callId = CallIdUtils.getCallId(headerLookup);
		AppLog.debug(TAG16, "onIncomingMessage remoteSipId = " + remotePartySipId + " callID = " + callId + " remoteSipDisplayName =  contentType = " + contentType + " text = " + messageText);
		AppLog.debug(HttpStatusHelper.TAG, "handleMessageSuccessfullySent remotePartySipId " + remotePartySipId + " callId = " + callId + " callId = " + callId + " contentType = " + contentType + " messageText = " + messageText + " remoteSipIdDisplayName = ");
		Intent intent = new Intent("ACTION_INCOMING_MESSAGE");
		// The display-name extra is always sent as an empty string.
		intent.putExtra("EXTRA_REMOTE_SIP_ID_DISPLAY_NAME", "");
		intent.putExtra("EXTRA_CALL_ID", callId);
		intent.putExtra("EXTRA_REMOTE_PARTY_SIP_ID", remotePartySipId);
		intent.putExtra("EXTRA_CONTENT_TYPE", contentType);
		intent.putExtra("EXTRA_MESSAGE_TEXT", messageText);
		sendBroadcastInApp(this.messageBroadcaster.getContext(), intent);
	}

	@Override
	public final void onPagerStatus(String remotePartySipId, int statusOfPager, SWIGTYPE_p_pjsip_rx_data rdata) {
		HeaderLookup headerLookup = new HeaderLookup(this, rdata);
		String callId = CallIdUtils.getCallId(headerLookup);
		AppLog.debug(TAG16, "onOutgoingMessageStatus status = " + statusOfPager + " callIdStr = " + callId);
		// There are three outcomes: a success status that is also OK broadcasts
		// ACTION_MESSAGE_SENT, a success status that is not OK sends nothing, and any other status
		// broadcasts ACTION_MESSAGE_SENDING_FAILED with the status attached.
		if (HttpStatusHelper.isSuccessStatus(statusOfPager)) {
			if (HttpStatusHelper.isOkStatus(statusOfPager)) {
				AppLog.debug(HttpStatusHelper.TAG, "handleMessageSuccessfullySent remotePartySipId " + remotePartySipId + " callId = " + callId);
				Intent intent = new Intent("ACTION_MESSAGE_SENT");
				intent.putExtra("EXTRA_CALL_ID", callId);
				intent.putExtra("EXTRA_REMOTE_PARTY_SIP_ID", remotePartySipId);
				sendBroadcastInApp(this.messageBroadcaster.getContext(), intent);
			}
		} else {
			Intent intent = new Intent("ACTION_MESSAGE_SENDING_FAILED");
			intent.putExtra("EXTRA_CALL_ID", callId);
			intent.putExtra("EXTRA_REMOTE_PARTY_SIP_ID", remotePartySipId);
			intent.putExtra("EXTRA_STATUS", statusOfPager);
			sendBroadcastInApp(this.messageBroadcaster.getContext(), intent);
		}
	}
	
	@Override
	protected final void onCallInfoUpdated(SipCallSession callInfo) {
		// The base update runs first; after that, a call with a non-negative id in the confirmed
		// state is announced with its remote SIP id.
		super.onCallInfoUpdated(callInfo);
		String callSessionId = SipUriParser.getRemoteSipId(callInfo);
		// state 5 is CONFIRMED
		if (callInfo != null && callInfo.callId >= 0 && callInfo.callState == 5) {
			AppLog.debug(CallSessionNotifier.TAG, "onConnected callSessionId = " + callSessionId);
			Intent intent = new Intent("ACTION_CONNECTED");
			intent.putExtra("EXTRA_CALL_SESSION_ID", callSessionId);
			sendBroadcastInApp(this.callBroadcaster.getContext(), intent);
		}
	}
	
	@Override
	public final void onProfileChanged(SipProfile profile) {
		// The profile id is narrowed to int to match the pjsua account id, and the resolved sip id
		// is sent as ACTION_UNREGISTERED.
		String sipId = SipProfileLookup.getSipIdByPjsipAccountId(context, (int) profile.id);
		AppLog.debug(TAG16, "onAccountUnregistered sipId = " + sipId);
		Intent intent = new Intent("ACTION_UNREGISTERED");
		intent.putExtra("EXTRA_REMOTE_SIP_ID", sipId);
		sendBroadcastInApp(this.contextSupplier.getContext(), intent);
	}
	
	@Override
	public final void onAccountProfile(SipProfile profile) {
			String sipId = SipProfileLookup.getSipIdByPjsipAccountId(context, (int) profile.id);
			// Integer division by 100 keeps only the status class, so 200 or 299 count as
			// registered while 403 or 408 fail. When the sip id is empty, the failure cause names
			// that problem, whatever the status.
			if (TextUtils.isEmpty(sipId) || registrationStatus / 100 != 2) {
				Intent intent = new Intent("ACTION_REGISTRATION_FAILED");
				intent.putExtra(BaseContextHolder.EXTRA_FAIL_CAUSE, TextUtils.isEmpty(sipId)
						? "Could not resolve sip id of registered account" : "Registration answered " + registrationStatus);
				sendBroadcastInApp(this.contextSupplier.getContext(), intent);
			} else {
				Intent intent = new Intent("ACTION_REGISTERED");
				intent.putExtra("EXTRA_REMOTE_SIP_ID", sipId);
				sendBroadcastInApp(this.contextSupplier.getContext(), intent);
			}
			AppLog.debug(TAG16, "onAccountRegistered sipId = " + sipId);
	}
	
	@Override
	public void on_call_state(int callId, pjsip_event e) {
		
		// Only three states broadcast: 6 sends ACTION_TERMINATED, and 3 and 4 both report progress
		// through callBroadcaster. Every other state, including 5, is only logged;
		// ACTION_CONNECTED for state 5 is sent by onCallInfoUpdated instead.
		super.on_call_state(callId, e);
		
	    SipCallSession callInfo = getCallSession(callId);
		String remoteSipId = SipUriParser.getRemoteSipId(callInfo);
		int callState = callInfo.callState;
		int lastStatusCode = callInfo.lastStatusCode;
		if (callState == 6) {
			Log.e(TAG16, "on_call_state DISCONNECTED");
			Intent intent = new Intent("ACTION_TERMINATED");
			intent.putExtra("EXTRA_CALL_SESSION_ID", remoteSipId);
			// The call's last SIP status code goes out with the remote id, so receivers can tell
			// how the call ended.
			intent.putExtra("EXTRA_STATUS_CODE", lastStatusCode);
			// The INVITE's Call-ID: the id of the call's entry in the local call history.
			intent.putExtra("EXTRA_CALL_ID", PjStrUtils.toJavaString(pjsua.get_outgoing_call_header(callId)));
			sendBroadcastInApp(this.callBroadcaster.getContext(), intent);
		} else if (callState == 1) {
			Log.e(TAG16, "on_call_state CALLING");
		} else if (callState == 3) {
			Log.e(TAG16, "on_call_state EARLY");
			this.callBroadcaster.broadcastInProgress(remoteSipId);
		}  else if (callState == 2) {
			Log.e(TAG16, "on_call_state INCOMING");
		} else if (callState == -1) {
			Log.e(TAG16, "on_call_state INVALID");
		} else if (callState == 5) {
			Log.e(TAG16, "on_call_state CONFIRMED callInfo = " + callInfo);
		} else if (callState == 4) {
			Log.e(TAG16, "on_call_state CONNECTING");
			this.callBroadcaster.broadcastInProgress(remoteSipId);
		} else {
			Log.e(TAG16, "on_call_state no callState = " + callState);
		}
	}
	
	@Override
	public void on_call_sdp_created(int callId, SWIGTYPE_p_pjmedia_sdp_session sdp, pj_pool_t pool,
			SWIGTYPE_p_pjmedia_sdp_session remSDP) {
		// The base handler runs first; if the session lookup fails, the failure is logged and the
		// call's flag is left unchanged.
		super.on_call_sdp_created(callId, sdp, pool, remSDP);
		SipCallSession callInfo = null;
		try {
			callInfo = getCallInfo(callId, null);
		} catch (SipService.SameThreadException e) {
			AppLog.error(TAG16, "on_call_sdp_created", e);
		}
		if (callInfo != null) {
			// With no remote SDP the direction stays -1, so video sending is turned off.
			int videoDirection = -1;
			if (remSDP != null) {
				videoDirection = pjsua.get_sdp_video_direction(remSDP);
			}
			// only direction 1 enables video sending
			boolean videoSendingEnabled = true;
			if (videoDirection != 1) {
				videoSendingEnabled = false;
			}
			callInfo.videoSendingEnabled = videoSendingEnabled;
		}
	}
	
	@Override
	public void on_call_media_state(int callId) {
		AppLog.debug(TAG16, "on_call_media_state callId = " + callId);
		super.on_call_media_state(callId);
	}
	
	@Override
	public void on_call_media_event(int medIdx, long frm, pjmedia_event event) {
		// Every media event, whatever its index or content, only triggers the video window size
		// query; the event is not passed to the base handler.
		logVideoWindowSize();
	}
	
	@Override
	public void on_call_tsx_state(int callId, SWIGTYPE_p_pjsip_transaction tsx, pjsip_event e) {
		super.on_call_tsx_state(callId, tsx, e);
	}
	
	@Override
	public void on_incoming_call(int accountId, int callId, SWIGTYPE_p_pjsip_rx_data rdata) {
		AppLog.debug(TAG16, "on_incoming_call accId = " + accountId + " callId " + callId + " rdata = " + rdata);
		// handleIncomingCall sends the automatic answer or the 180 before the call state is read
		// below.
		handleIncomingCall(accountId, callId, rdata);
		
		SipCallSession callInfo = getCallSession(callId);
		logVideoWindowSize();
		
		// The pjsua call id, boxed as a Long, is the internal session id broadcast for an early
		// call.
		final Long internalCallSessionId =  Long.valueOf(callId);
		// Only state 3, logged as EARLY, broadcasts ACTION_INCOMING; every other listed state is
		// only logged, and unlisted states do nothing.
		switch(callInfo.callState) {
		
			case 6: 
				Log.e(TAG16, "on_incoming_call DISCONNECTED");
				break;
			case 1:
				Log.e(TAG16, "on_incoming_call CALLING");
				break;
			case 2:
				Log.e(TAG16, "on_incoming_call INCOMING");
				break;
			case 3: 
				Log.e(TAG16, "on_incoming_call EARLY callInfo = " + getCallSession(callId));
				AppLog.debug(CallSessionNotifier.TAG, "onIncoming internalCallSessionId = " + internalCallSessionId);
				Intent intent = new Intent("ACTION_INCOMING");
				intent.putExtra("EXTRA_INTERNAL_CALL_SESSION_ID", internalCallSessionId);
				sendBroadcastInApp(callBroadcaster.getContext(), intent);
				break;
			case -1:
				Log.e(TAG16, "on_incoming_call INVALID");
				break;
			case 5:
				Log.e(TAG16, "on_incoming_call CONFIRMED");
				break;
			case 4:
				Log.e(TAG16, "on_incoming_call CONNECTING");
				break;
			default:
				break;
		}
	}
}
