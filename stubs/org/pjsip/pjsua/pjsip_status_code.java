// Stand-in for pjsip's SWIG Java binding (org.pjsip.pjsua), which no registry serves. Written from
// the app's calls; the in-JVM stack is com.tlccomsip.service.SipService and the server is SipServer.
package org.pjsip.pjsua;

/** A SIP status code, as SWIG wraps the C enum. */
public final class pjsip_status_code {
	private final int value;

	private pjsip_status_code(int value) {
		this.value = value;
	}

	public static pjsip_status_code swigToEnum(int value) {
		return new pjsip_status_code(value);
	}

	public final int swigValue() {
		return value;
	}
}
