/*
 * Adapts one received SIP message to HeaderValueProvider: each header request is answered by
 * SipEventHandler.getSipHeader on the stored message data.
 */
package unnamed;

import com.tlccomsip.service.SipService;

import org.pjsip.pjsua.SWIGTYPE_p_pjsip_rx_data;

public final class HeaderLookup implements HeaderValueProvider
{
	final SipEventHandler owner;
	private final SWIGTYPE_p_pjsip_rx_data rdata;

	public HeaderLookup(SipEventHandler header,
			SWIGTYPE_p_pjsip_rx_data localphone) {
		owner = header;
		rdata = localphone;
	}

	@Override
	public final String getHeaderValue(String value) {
		try {
			String headerValue = SipEventHandler.getSipHeader(value, rdata);
			return headerValue;
		}
		catch (SipService.SameThreadException e) {
			// A SameThreadException is logged and becomes a null result, so callers must handle a
			// null header.
			AppLog.error(SipEventHandler.TAG, "getSipHeaderValue", e);
		}
		return null;
	}
}
