// Stand-in for the tlccomsip SIP library (a CSipSimple-style service over pjsua), which no registry
// serves. Written from the app's calls. This service is the whole stack: it registers the accounts
// stored through SipProfileProvider with the in-JVM server (org.pjsip.pjsua.SipServer), which an
// account reaches through its registrar host as the run's host setting points it (SipServer.reaches),
// places and takes calls, sends and receives MESSAGEs, and reports through the app's pjsua callback.
package com.tlccomsip.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceView;

import com.tlccomsip.api.MediaState;
import com.tlccomsip.api.SipCallSession;
import com.tlccomsip.api.SipProfile;
import com.tlccomsip.api.SipProfileState;
import com.tlccomsip.service.impl.SipCallSessionImpl;

import org.pjsip.pjsua.SWIGTYPE_p_pjmedia_sdp_session;
import org.pjsip.pjsua.SWIGTYPE_p_pjsip_rx_data;
import org.pjsip.pjsua.SWIGTYPE_p_pjsip_tx_data;
import org.pjsip.pjsua.SipServer;
import org.pjsip.pjsua.pj_pool_t;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsip_event;
import org.pjsip.pjsua.pjsip_status_code;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import unnamed.PjsipCallback;
import unnamed.SipAccountListener;
import unnamed.SipAccountManager;
import unnamed.SipCallEventHandler;
import unnamed.SipServiceStub;

/**
 * Started and bound with the action "com.tlccomsip.service.SipService". It listens for
 * "com.tlccomsip.service.ACCOUNT_CHANGED" (long extra "id": re-read that profile; an active one is
 * registered, an inactive one unregistered) and "com.tlccomsip.service.ACTION_SIP_CAN_BE_STOPPED".
 * The account id of the stack is the profile's row id. Callbacks run on the server's network thread.
 */
public class SipService extends Service implements SipServer.Endpoint {
	private static final String TAG = "SipService";

	/** Thrown by stack calls made on the wrong thread; the stand-in never throws it. */
	public static class SameThreadException extends Exception {
	}

	/** Decides how an incoming call is answered. */
	public static class CallHandler {
		public final TelephonyManager telephonyManager;

		CallHandler(Context context) {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}

		/** 200 for an intercom call ("Call-Info: ...;answer-after=0"), else 0: ring. */
		public int shouldAutoAnswer(String remoteContact, SipProfile account, Bundle extras) {
			String callInfo = extras != null ? extras.getString("Call-Info") : null;
			return callInfo != null && callInfo.contains("answer-after") ? 200 : 0;
		}
	}

	/** Ring and waiting tones; the stand-in has no speaker, it keeps the state and logs. */
	public static class Ringer {
		public volatile String ringingFor;

		public void startRinging(String remoteContact) {
			ringingFor = remoteContact;
			Log.d(TAG, "ringing for " + remoteContact);
		}

		public void playWaitingTone() {
			Log.d(TAG, "waiting tone");
		}

		public void stopRinging() {
			ringingFor = null;
		}
	}

	/** An account of the stack: its profile, user and last registration answer. */
	private static final class Account {
		SipProfile profile;
		String user;
		int status;
		int expires;
	}

	private static volatile SipService current;

	public CallHandler callHandler;
	public Ringer ringer;

	private final SipServer server = SipServer.get();
	private final Map<Integer, Account> accounts = new HashMap<Integer, Account>();
	private final Map<Integer, SipCallSessionImpl> calls = new LinkedHashMap<Integer, SipCallSessionImpl>();
	private final Map<Integer, SipServer.Call> serverCalls = new HashMap<Integer, SipServer.Call>();
	private int nextCallId;
	private volatile boolean started;
	private final MediaState mediaState = new MediaState();
	private String ignoredOutgoingNumber;
	private int[] videoWindowSize;
	private PjsipCallback callback;
	private SipAccountListener accountListener;

	private final BroadcastReceiver accountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.tlccomsip.service.ACCOUNT_CHANGED".equals(intent.getAction())) {
				final long id = intent.getLongExtra("id", -1L);
				server.post(() -> applyProfile((int) id));
			} else if ("com.tlccomsip.service.ACTION_SIP_CAN_BE_STOPPED".equals(intent.getAction())) {
				stopSelf();
			}
		}
	};

	private final SipServiceStub binder = new SipServiceStub() {
		public boolean isStarted() {
			return started;
		}

		public SipCallSession[] getCalls() {
			return getCallSessions();
		}

		public SipCallSession getCallInfo(int callId) {
			return getCallSession(callId);
		}

		public void makeCallWithOptions(String uri, int accountId, Bundle options) {
			makeCall(uri, accountId, options);
		}

		public int answer(int callId, int statusCode) {
			return respondToCall(callId, statusCode);
		}

		public int hangup(int callId, int statusCode) {
			return hangupCall(callId, statusCode);
		}

		public int hold(int callId) {
			return setHold(callId, true);
		}

		public int reinvite(int callId, boolean unhold) {
			return setHold(callId, !unhold);
		}

		public MediaState getCurrentMediaState() {
			MediaState state = new MediaState();
			state.microphoneMuted = mediaState.microphoneMuted;
			return state;
		}

		public void setMicrophoneMute(boolean mute) {
			mediaState.microphoneMuted = mute;
			audio().setMicrophoneMute(mute);
		}

		public void setSpeakerphoneOn(boolean on) {
			audio().setSpeakerphoneOn(on);
		}

		public void ignoreNextOutgoingCall(String number) {
			ignoredOutgoingNumber = number;
		}

		public void startRingTone(String remoteContact) {
			ringer.startRinging(remoteContact);
		}

		public void stopRingTone() {
			ringer.stopRinging();
		}

		public void sendMessage(String body, String toUri, String contentType, Bundle extraHeaders, int accountId) {
			SipService.this.sendMessage(body, toUri, contentType, extraHeaders, accountId);
		}
	};

	/** The running stack, or null. */
	public static SipService current() {
		return current;
	}

	/** Keeps the view of a call's video; the stand-in shows no video. */
	public static void setVideoWindow(int callId, SurfaceView window, boolean local) {
		SipService stack = current;
		if (stack != null && !local) {
			stack.videoWindowSize = window != null ? new int[] {window.getWidth(), window.getHeight()} : null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		current = this;
		callHandler = new CallHandler(this);
		ringer = new Ringer();
		callback = new SipCallEventHandler(this);
		accountListener = new SipAccountManager(this);
		IntentFilter filter = new IntentFilter("com.tlccomsip.service.ACCOUNT_CHANGED");
		filter.addAction("com.tlccomsip.service.ACTION_SIP_CAN_BE_STOPPED");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(accountReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(accountReceiver, filter);
		}
		started = true;
		for (final SipProfile profile : SipProfile.getAllProfiles(this)) {
			server.post(() -> applyProfile((int) profile.id));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		started = false;
		unregisterReceiver(accountReceiver);
		synchronized (this) {
			for (Account account : accounts.values()) {
				if (account.expires > 0) {
					server.register(account.user, this, 0);
				}
			}
			accounts.clear();
		}
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}

	// ---- Accounts -------------------------------------------------------------------------------

	/** Brings the registration of one account in line with its stored profile. Network thread. */
	private void applyProfile(int accountId) {
		SipProfile profile = SipProfile.getProfileFromAccountId(this, accountId, null);
		Account account;
		synchronized (this) {
			account = accounts.get(accountId);
			if (profile == null) {
				// Deleted: drop the registration quietly, there is no profile left to report on.
				if (account != null && account.expires > 0) {
					server.register(account.user, this, 0);
				}
				accounts.remove(accountId);
				return;
			}
			if (account == null) {
				if (!profile.active) {
					return;
				}
				account = new Account();
				accounts.put(accountId, account);
			}
			account.profile = profile;
			account.user = profile.getSipId();
			if (profile.active) {
				int expires = profile.regTimeout > 0 ? profile.regTimeout : 900;
				// A registrar that the host setting does not point here gets no answer (408).
				account.status = SipServer.reaches(profile.regUri) ? server.register(account.user, this, expires) : 408;
				account.expires = account.status / 100 == 2 ? expires : 0;
			} else if (account.expires > 0) {
				account.status = server.register(account.user, this, 0);
				account.expires = 0;
			} else {
				return;
			}
		}
		Log.d(TAG, "account " + accountId + " " + account.user + " status=" + account.status + " expires=" + account.expires);
		fire(() -> callback.on_reg_state(accountId));
		ArrayList<SipProfileState> states = new ArrayList<SipProfileState>();
		synchronized (this) {
			for (Map.Entry<Integer, Account> e : accounts.entrySet()) {
				states.add(new SipProfileState(e.getKey(), e.getValue().status, e.getValue().expires));
			}
		}
		final boolean success = account.status / 100 == 2;
		fire(() -> accountListener.notifyRegisteredAccounts(states, success));
	}

	/** {status, expires} of an account's last REGISTER, or null for an unknown account. */
	public synchronized int[] getRegistration(int accountId) {
		Account account = accounts.get(accountId);
		return account != null ? new int[] {account.status, account.expires} : null;
	}

	public synchronized SipProfile getAccount(int accountId) {
		Account account = accounts.get(accountId);
		return account != null ? account.profile : SipProfile.getProfileFromAccountId(this, accountId, null);
	}

	/** The registered account of a user, or null. */
	private synchronized Map.Entry<Integer, Account> registeredAccount(String user) {
		for (Map.Entry<Integer, Account> e : accounts.entrySet()) {
			if (e.getValue().expires > 0 && e.getValue().user.equals(user)) {
				return e;
			}
		}
		return null;
	}

	private static String contactOf(String user, Account account) {
		return "<sip:" + user + "@" + (account.profile.realm != null ? account.profile.realm : "localhost") + ">";
	}

	// ---- Messages -------------------------------------------------------------------------------

	private void sendMessage(final String body, final String toUri, String contentType, Bundle extraHeaders, int accountId) {
		Map<String, String> headers = new HashMap<String, String>();
		if (extraHeaders != null) {
			for (String name : extraHeaders.keySet()) {
				headers.put(name, extraHeaders.getString(name));
			}
		}
		if (headers.get("Call-ID") == null) {
			headers.put("Call-ID", UUID.randomUUID().toString());
		}
		Account account;
		synchronized (this) {
			account = accounts.get(accountId);
		}
		if (account == null || account.expires <= 0) {
			// Not registered: the request cannot leave the stack.
			pagerStatus(toUri, body, 408, headers);
			return;
		}
		server.message(account.user, toUri, contentType, body, headers,
				(status, responseHeaders) -> pagerStatus(toUri, body, status, responseHeaders));
	}

	private void pagerStatus(final String toUri, final String body, final int status, final Map<String, String> headers) {
		fire(() -> callback.on_pager_status2(-1, new pj_str_t(toUri), new pj_str_t(body),
				pjsip_status_code.swigToEnum(status), new pj_str_t(status / 100 == 2 ? "OK" : "Error"),
				new SWIGTYPE_p_pjsip_tx_data(), new SWIGTYPE_p_pjsip_rx_data(headers)));
	}

	@Override
	public int onMessage(String from, String to, String contentType, String body, Map<String, String> headers) {
		Map.Entry<Integer, Account> account = registeredAccount(to);
		if (account == null) {
			return 404;
		}
		String fromUri = contactOf(from, account.getValue());
		String toUri = contactOf(to, account.getValue());
		fire(() -> callback.on_pager2(-1, new pj_str_t(fromUri), new pj_str_t(toUri), new pj_str_t(fromUri),
				new pj_str_t(contentType), new pj_str_t(body), new SWIGTYPE_p_pjsip_rx_data(headers)));
		return 200;
	}

	// ---- Calls ----------------------------------------------------------------------------------

	public synchronized SipCallSessionImpl[] getCallSessions() {
		return calls.values().toArray(new SipCallSessionImpl[0]);
	}

	public synchronized SipCallSessionImpl getCallSession(int callId) {
		return calls.get(callId);
	}

	/** Call-ID of a call's INVITE. */
	public synchronized String getCallIdHeader(int callId) {
		SipServer.Call call = serverCalls.get(callId);
		return call != null ? call.callIdHeader : null;
	}

	public int[] getVideoWindowSize() {
		return videoWindowSize;
	}

	private synchronized SipCallSessionImpl newCall(String remoteContact, boolean incoming, int state) {
		SipCallSessionImpl call = new SipCallSessionImpl();
		call.callId = nextCallId++;
		call.remoteContact = remoteContact;
		call.isIncoming = incoming;
		call.callState = state;
		calls.put(call.callId, call);
		return call;
	}

	private synchronized Integer localCallId(SipServer.Call call) {
		for (Map.Entry<Integer, SipServer.Call> e : serverCalls.entrySet()) {
			if (e.getValue() == call) {
				return e.getKey();
			}
		}
		return null;
	}

	private void makeCall(String uri, int accountId, Bundle options) {
		Account account;
		synchronized (this) {
			account = accounts.get(accountId);
		}
		if (account == null || account.expires <= 0) {
			Log.e(TAG, "makeCall: account " + accountId + " is not registered");
			return;
		}
		boolean video = options != null && options.getBoolean("opt_call_video");
		final SipCallSessionImpl call = newCall(contactOf(SipServer.userOf(uri), account), false, 1);
		call.videoSendingEnabled = video;
		fireCallState(call);
		synchronized (this) {
			serverCalls.put(call.callId, server.invite(account.user, uri, video, UUID.randomUUID().toString(), this));
		}
	}

	@Override
	public void onInvite(SipServer.Call serverCall) {
		Map.Entry<Integer, Account> account = registeredAccount(serverCall.to);
		if (account == null) {
			server.respond(serverCall, 404);
			return;
		}
		final SipCallSessionImpl call = newCall(contactOf(serverCall.from, account.getValue()), true, 2);
		synchronized (this) {
			serverCalls.put(call.callId, serverCall);
		}
		final int accountId = account.getKey();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Call-ID", serverCall.callIdHeader);
		fire(() -> callback.on_call_sdp_created(call.callId, new SWIGTYPE_p_pjmedia_sdp_session(serverCall.video ? 1 : 0),
				new pj_pool_t(), new SWIGTYPE_p_pjmedia_sdp_session(serverCall.video ? 1 : 0)));
		fire(() -> callback.on_incoming_call(accountId, call.callId, new SWIGTYPE_p_pjsip_rx_data(headers)));
	}

	/** Answer to an incoming call: 1xx rings, 2xx answers, 3xx and above rejects. Returns 0. */
	public int respondToCall(int callId, int statusCode) {
		SipCallSessionImpl call;
		SipServer.Call serverCall;
		synchronized (this) {
			call = calls.get(callId);
			serverCall = serverCalls.get(callId);
			if (call == null || serverCall == null || !call.isIncoming || call.callState >= 4) {
				return -1;
			}
			if (statusCode < 200) {
				call.callState = 3;
			} else if (statusCode < 300) {
				call.callState = 4;
			} else {
				call.callState = 6;
				call.lastStatusCode = statusCode;
			}
		}
		server.respond(serverCall, statusCode);
		if (statusCode >= 300) {
			ringer.stopRinging();
		} else if (statusCode >= 200) {
			ringer.stopRinging();
			fireCallState(call);
			// The ACK confirms the call.
			server.post(() -> {
				synchronized (this) {
					call.lastStatusCode = statusCode;
					call.callState = 5;
					call.mediaStatus = 1;
				}
				fireCallState(call);
				fireMediaState(call);
			});
			return 0;
		}
		fireCallState(call);
		return 0;
	}

	/** Ends a call: rejects an unanswered incoming call, cancels or hangs up the others. Returns 0. */
	private int hangupCall(int callId, int statusCode) {
		SipCallSessionImpl call;
		SipServer.Call serverCall;
		boolean reject;
		synchronized (this) {
			call = calls.get(callId);
			serverCall = serverCalls.get(callId);
			if (call == null || call.callState == 6) {
				return call == null ? -1 : 0;
			}
			reject = call.isIncoming && call.callState < 4;
			call.lastStatusCode = reject ? (statusCode >= 300 ? statusCode : 603) : (call.callState == 5 ? 200 : 487);
			call.callState = 6;
			call.mediaStatus = 0;
		}
		if (serverCall != null) {
			if (reject) {
				server.respond(serverCall, call.lastStatusCode);
			} else {
				server.hangup(serverCall, this);
			}
		}
		ringer.stopRinging();
		fireCallState(call);
		return 0;
	}

	private int setHold(int callId, boolean hold) {
		SipCallSessionImpl call;
		SipServer.Call serverCall;
		synchronized (this) {
			call = calls.get(callId);
			serverCall = serverCalls.get(callId);
			if (call == null || serverCall == null || call.callState != 5) {
				return -1;
			}
			call.mediaStatus = hold ? 2 : 1;
		}
		server.hold(serverCall, this, hold);
		fireMediaState(call);
		return 0;
	}

	@Override
	public void onCallEvent(SipServer.Call serverCall, int event, int statusCode) {
		Integer callId = localCallId(serverCall);
		final SipCallSessionImpl call = callId != null ? getCallSession(callId) : null;
		if (call == null || call.callState == 6) {
			return;
		}
		switch (event) {
		case SipServer.RINGING:
			synchronized (this) {
				call.callState = 3;
				call.lastStatusCode = statusCode;
			}
			fireCallState(call);
			break;
		case SipServer.ANSWERED:
			fire(() -> callback.on_call_sdp_created(call.callId, new SWIGTYPE_p_pjmedia_sdp_session(serverCall.video ? 1 : 0),
					new pj_pool_t(), new SWIGTYPE_p_pjmedia_sdp_session(serverCall.video ? 1 : 0)));
			synchronized (this) {
				call.callState = 5;
				call.lastStatusCode = statusCode;
				call.mediaStatus = 1;
			}
			fireCallState(call);
			fireMediaState(call);
			break;
		case SipServer.ENDED:
			synchronized (this) {
				call.callState = 6;
				call.lastStatusCode = statusCode;
				call.mediaStatus = 0;
			}
			ringer.stopRinging();
			fireCallState(call);
			break;
		case SipServer.HELD:
		case SipServer.RESUMED:
			synchronized (this) {
				if (call.mediaStatus != 2) {
					call.mediaStatus = event == SipServer.HELD ? 0 : 1;
				}
			}
			fireMediaState(call);
			break;
		default:
			break;
		}
	}

	// ---- Callbacks ------------------------------------------------------------------------------

	private void fireCallState(final SipCallSessionImpl call) {
		fire(() -> callback.on_call_state(call.callId, new pjsip_event()));
	}

	private void fireMediaState(final SipCallSessionImpl call) {
		fire(() -> callback.on_call_media_state(call.callId));
	}

	/** Runs a callback of the app on the network thread; what it throws is logged, as at a native boundary. */
	private void fire(final Runnable callbackCall) {
		server.post(() -> {
			try {
				callbackCall.run();
			} catch (RuntimeException e) {
				Log.e(TAG, "callback failed", e);
			}
		});
	}

	private AudioManager audio() {
		return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}
}
