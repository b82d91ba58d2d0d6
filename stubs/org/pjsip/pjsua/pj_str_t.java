// Stand-in for pjsip's SWIG Java binding (org.pjsip.pjsua), which no registry serves. Written from
// the app's calls; the in-JVM stack is com.tlccomsip.service.SipService and the server is SipServer.
package org.pjsip.pjsua;

/** A pjsip string. */
public class pj_str_t {
	private final String value;

	public pj_str_t(String value) {
		this.value = value;
	}

	public String getPtr() {
		return value;
	}
}
