// Stand-in for pjsip's SWIG Java binding (org.pjsip.pjsua), which no registry serves. Written from
// the app's calls; the in-JVM stack is com.tlccomsip.service.SipService and the server is SipServer.
package org.pjsip.pjsua;

public class pjsua_vid_win_info {
	pjmedia_rect_size size;

	public pjmedia_rect_size getSize() {
		return size;
	}
}
