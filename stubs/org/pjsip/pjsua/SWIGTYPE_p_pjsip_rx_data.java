// Stand-in for pjsip's SWIG Java binding (org.pjsip.pjsua), which no registry serves. Written from
// the app's calls; the in-JVM stack is com.tlccomsip.service.SipService and the server is SipServer.
package org.pjsip.pjsua;

import java.util.HashMap;
import java.util.Map;

/** A received SIP message; the stand-in keeps only its headers (read with pjsua.get_rx_data_header). */
public class SWIGTYPE_p_pjsip_rx_data {
	final Map<String, String> headers = new HashMap<String, String>();

	public SWIGTYPE_p_pjsip_rx_data(Map<String, String> headers) {
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				this.headers.put(e.getKey().toLowerCase(), e.getValue());
			}
		}
	}
}
