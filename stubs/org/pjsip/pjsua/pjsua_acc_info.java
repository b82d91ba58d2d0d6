// Stand-in for pjsip's SWIG Java binding (org.pjsip.pjsua), which no registry serves. Written from
// the app's calls; the in-JVM stack is com.tlccomsip.service.SipService and the server is SipServer.
package org.pjsip.pjsua;

/** Registration state of an account, filled by pjsua.acc_get_info. */
public class pjsua_acc_info {
	pjsip_status_code status = pjsip_status_code.swigToEnum(0);
	int expires;

	/** Last registration status (200 after a successful REGISTER or un-REGISTER). */
	public pjsip_status_code getStatus() {
		return status;
	}

	/** Seconds left on the registration; 0 when not registered. */
	public int getExpires() {
		return expires;
	}
}
