// Stand-in for the tlccomsip SIP library (a CSipSimple-style service over pjsua), which no registry
// serves; the app keeps this part of it in its own package. Written from the app's calls; the stack
// is com.tlccomsip.service.SipService.
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tlccomsip.api.SipCallSession;
import com.tlccomsip.service.SipService;
import com.tlccomsip.service.impl.SipCallSessionImpl;

import org.pjsip.pjsua.SWIGTYPE_p_pjmedia_sdp_session;
import org.pjsip.pjsua.SWIGTYPE_p_pjsip_rx_data;
import org.pjsip.pjsua.SWIGTYPE_p_pjsip_transaction;
import org.pjsip.pjsua.SWIGTYPE_p_pjsip_tx_data;
import org.pjsip.pjsua.pj_pool_t;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjmedia_event;
import org.pjsip.pjsua.pjsip_event;
import org.pjsip.pjsua.pjsip_status_code;
import org.pjsip.pjsua.pjsua;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The library's receiver of pjsua callbacks. The stack (SipService) calls the on_* methods on its
 * network thread; subclasses override them and call super first.
 */
public class PjsipCallback {
	protected final Context context;
	/** The stack, when this callback was made with it as the context. */
	protected SipService service;
	private final ReentrantLock callbackLock = new ReentrantLock();

	public PjsipCallback(Context context) {
		this.context = context;
		if (context instanceof SipService) {
			this.service = (SipService) context;
		}
	}

	protected void lock() {
		callbackLock.lock();
	}

	protected void unlock() {
		callbackLock.unlock();
	}

	protected SipCallSessionImpl[] getCalls() {
		return service != null ? service.getCallSessions() : new SipCallSessionImpl[0];
	}

	/** The stack's live record of a call. */
	protected SipCallSessionImpl getCallInfo(int callId, Object unused) throws SipService.SameThreadException {
		return service != null ? service.getCallSession(callId) : null;
	}

	protected SipCallSession getCallSession(Integer callId) {
		return getCallSession(callId, null);
	}

	protected SipCallSession getCallSession(Integer callId, Object unused) {
		return service != null ? service.getCallSession(callId) : null;
	}

	/** Copies a header of a received message into extras, under its name, when it is present. */
	protected void extractHeader(String name, SWIGTYPE_p_pjsip_rx_data rdata, Bundle extras) {
		String value = PjStrUtils.toJavaString(pjsua.get_rx_data_header(pjsua.pj_str_copy(name), rdata));
		if (!TextUtils.isEmpty(value)) {
			extras.putString(name, value);
		}
	}

	/** Broadcasts ACTION_<event> within the app, with the remote SIP id as EXTRA_CALL_SESSION_ID. */
	protected void notifyCallEvent(String event, String remoteContact) {
		Intent intent = new Intent("ACTION_" + event);
		intent.putExtra("EXTRA_CALL_SESSION_ID", SipUriUtils.extractSipId(remoteContact));
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/** Hook for bringing up the in-call screen of an incoming call. */
	protected void launchCallHandler(SipCallSession callInfo) {
	}

	/** Hook run after every change of a call's state. */
	protected void onCallInfoUpdated(SipCallSession callInfo) {
	}

	// ---- pjsua callbacks ------------------------------------------------------------------------

	public void on_call_state(int callId, pjsip_event event) {
		onCallInfoUpdated(getCallSession(callId));
	}

	/** The media of a call changed (answered, held, resumed): reported like a change of its state. */
	public void on_call_media_state(int callId) {
		onCallInfoUpdated(getCallSession(callId));
	}

	public void on_incoming_call(int accountId, int callId, SWIGTYPE_p_pjsip_rx_data rdata) {
	}

	public void on_reg_state(int accountId) {
	}

	public void on_pager(int callId, pj_str_t from, pj_str_t to, pj_str_t contact, pj_str_t mimeType, pj_str_t body) {
	}

	public void on_pager2(int callId, pj_str_t from, pj_str_t to, pj_str_t contact, pj_str_t mimeType, pj_str_t body,
			SWIGTYPE_p_pjsip_rx_data rdata) {
	}

	public void on_pager_status(int callId, pj_str_t to, pj_str_t body, pjsip_status_code status, pj_str_t reason) {
	}

	public void on_pager_status2(int callId, pj_str_t to, pj_str_t body, pjsip_status_code status, pj_str_t reason,
			SWIGTYPE_p_pjsip_tx_data tdata, SWIGTYPE_p_pjsip_rx_data rdata) {
	}

	public void on_call_sdp_created(int callId, SWIGTYPE_p_pjmedia_sdp_session sdp, pj_pool_t pool,
			SWIGTYPE_p_pjmedia_sdp_session remoteSdp) {
	}

	public void on_call_media_event(int callId, long mediaIndex, pjmedia_event event) {
	}

	public void on_call_tsx_state(int callId, SWIGTYPE_p_pjsip_transaction tsx, pjsip_event event) {
	}
}
