// Stand-in for pjsip's SWIG Java binding (org.pjsip.pjsua), which no registry serves. Written from
// the app's calls; the in-JVM stack is com.tlccomsip.service.SipService and the server is SipServer.
package org.pjsip.pjsua;

/** An SDP session; the stand-in keeps only whether it carries an active video stream (1) or not (0). */
public class SWIGTYPE_p_pjmedia_sdp_session {
	final int videoDirection;

	public SWIGTYPE_p_pjmedia_sdp_session(int videoDirection) {
		this.videoDirection = videoDirection;
	}
}
