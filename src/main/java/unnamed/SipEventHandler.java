/*
 * Turns pjsua callbacks into four abstract hooks for subclasses. Each callback first runs the
 * superclass handling. For messages and delivery status, it then converts pjsip strings to Java
 * strings and reduces SIP URIs to their user part before calling the hook. The call and media
 * state callbacks only add logging. On registration changes, the account's status is read into
 * registrationStatus before a profile hook runs.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.tlccomsip.api.SipCallSession;
import com.tlccomsip.api.SipProfile;
import com.tlccomsip.service.SipService;

import org.pjsip.pjsua.SWIGTYPE_p_pjsip_rx_data;
import org.pjsip.pjsua.SWIGTYPE_p_pjsip_tx_data;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsip_event;
import org.pjsip.pjsua.pjsip_status_code;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_acc_info;

public abstract class SipEventHandler extends PjsipCallback
{
	protected SipProfileLookup accountRegistry = new SipProfileLookup();
    protected SipUriParser uriParser = new SipUriParser();
	public static final String TAG = SipEventHandler.class.getName();
	/** Status of the last REGISTER answer, set before onAccountProfile or onProfileChanged runs. */
	protected int registrationStatus;

    public SipEventHandler(Context context) {
        super(context);
    }

    /**
     * Copies the header name into a pj_str_t, reads that header from the received message, and
     * converts the result to a Java string.
     */
    protected static String getSipHeader(String headerName, SWIGTYPE_p_pjsip_rx_data rdata)
			throws SipService.SameThreadException {
		pj_str_t itemName = pjsua.pj_str_copy(headerName);
		return PjStrUtils.toJavaString(pjsua.get_rx_data_header(itemName, rdata));
    }

    @Override
    public void on_call_media_state(int callId) {
        AppLog.debug(TAG, "on_call_media_state callId = " + callId);
        super.on_call_media_state(callId);
		// Any exception from the session lookup or field read is caught and logged, so this
		// callback does not throw.
		try {
	        int mediaState = getCallSession(Integer.valueOf(callId), null).mediaStatus;
            AppLog.debug(TAG, "on_call_media_state callId = " + callId
				+ " mediaStatus = " + mediaState + " SipCallSession.MediaState.REMOTE_HOLD = "
                + 3);
		}
		catch (Exception e) {
			AppLog.error(TAG, "on_call_media_state", e);
		}
	}

	@Override
	public void on_call_state(int callId, pjsip_event event)
	{
		super.on_call_state(callId, event);
		SipCallSession ci = getCallSession(Integer.valueOf(callId));
		// Only outgoing calls log their outgoing call header; incoming calls get nothing beyond
		// the superclass call.
		if (ci.isIncoming == false) {
			Log.e(TAG, "We have outgoing call here callIdStr = " + PjStrUtils.toJavaString(pjsua.get_outgoing_call_header(callId)));
		}
    }

	@Override
	public void on_pager2(int callId, pj_str_t from, pj_str_t to,
			pj_str_t contact, pj_str_t mimeType, pj_str_t body,
			SWIGTYPE_p_pjsip_rx_data rdata) {
		String remoteSipId = PjStrUtils.toJavaString(from);
		String message = PjStrUtils.toJavaString(body);
		String mime = PjStrUtils.toJavaString(mimeType);
		HeaderValueProvider headerProvider = new HeaderLookup(this,
				rdata);

		CallIdUtils.getCallId(headerProvider);
		super.on_pager2(callId, from, to, contact, mimeType, body, rdata);
		// The From value is reduced to its user part, so sip:alice@host becomes alice. The
		// superclass has already handled the message when this hook runs.
		onIncomingMessage(SipUriParser.extractUser(remoteSipId), mime,
				message, rdata);
	}

	@Override
	public void on_pager_status2(int callId, pj_str_t to, pj_str_t body,
			pjsip_status_code status, pj_str_t reason,
			SWIGTYPE_p_pjsip_tx_data tdata, SWIGTYPE_p_pjsip_rx_data rdata) {
		String remoteContact = SipUriUtils.toSipUri(PjStrUtils
				.toJavaString(to));
		HeaderValueProvider headerProvider = new HeaderLookup(this,
				rdata);

		String callIdString = CallIdUtils.getCallId(headerProvider);
		super.on_pager_status2(callId, to, body, status, reason, tdata, rdata);
		// The To value passes through toSipUri before extractUser. The status handed on is the
		// numeric SIP code, such as 200.
		String remoteSipId = SipUriParser.extractUser(remoteContact);
		int statusInt = status.swigValue();
		AppLog.debug(TAG, "on_pager_status2 remoteSipId = " + remoteSipId
				+ " callID = " + callIdString + " statusInt = " + statusInt);
		onPagerStatus(remoteSipId, statusInt, rdata);
	}

    @Override
    public void on_reg_state(int accountId)
	{
		super.on_reg_state(accountId);
		SipProfile account = SipProfile.getProfile(context, PjStrUtils.buildAccountUri(context, accountId), null);
		// A 2xx with no time left ends a registration (the account went inactive); anything else
		// is a registration, successful or not, which onAccountProfile tells apart by the status.
		pjsua_acc_info info = new pjsua_acc_info();
		pjsua.acc_get_info(accountId, info);
		registrationStatus = info.getStatus().swigValue();
		// Integer division groups codes by class: 200 and 299 give 2, and 403 gives 4. So 200 with
		// expires 0 calls onProfileChanged, while 200 with 300 seconds left, or any 403, calls
		// onAccountProfile.
		if (registrationStatus / 100 == 2 && info.getExpires() <= 0) {
			onProfileChanged(account);
		} else {
			onAccountProfile(account);
		}
	}

    public abstract void onAccountProfile(SipProfile profile);

    public abstract void onProfileChanged(SipProfile profile);

	/**
	 * Receives the delivery status of a sent message, keyed by the recipient's user part.
	 */
	public abstract void onPagerStatus(String remoteSipId,
			int statusCode, SWIGTYPE_p_pjsip_rx_data rdata);

	/**
	 * Receives an incoming message with the sender's user part, mime type and body.
	 */
	public abstract void onIncomingMessage(String remoteSipId,
			String mimeType, String body,
			SWIGTYPE_p_pjsip_rx_data rdata);
}
