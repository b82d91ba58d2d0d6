// Stand-in for pjsip's SWIG Java binding (org.pjsip.pjsua), which no registry serves. Written from
// the app's calls; the in-JVM stack is com.tlccomsip.service.SipService and the server is SipServer.
package org.pjsip.pjsua;

public class pjmedia_rect_size {
	private final long w;
	private final long h;

	public pjmedia_rect_size(long w, long h) {
		this.w = w;
		this.h = h;
	}

	public long getW() {
		return w;
	}

	public long getH() {
		return h;
	}
}
