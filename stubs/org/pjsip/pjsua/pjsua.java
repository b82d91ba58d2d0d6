// Stand-in for pjsip's SWIG Java binding (org.pjsip.pjsua), which no registry serves. Written from
// the app's calls; the in-JVM stack is com.tlccomsip.service.SipService and the server is SipServer.
package org.pjsip.pjsua;

import com.tlccomsip.service.SipService;

/** The pjsua functions the app calls. State comes from the running stand-in stack. */
public class pjsua {

	public static pj_str_t pj_str_copy(String str) {
		return new pj_str_t(str);
	}

	/** Value of the named header of a received message; empty when absent. */
	public static pj_str_t get_rx_data_header(pj_str_t name, SWIGTYPE_p_pjsip_rx_data rdata) {
		String value = null;
		if (rdata != null && name != null && name.getPtr() != null) {
			value = rdata.headers.get(name.getPtr().toLowerCase());
		}
		return new pj_str_t(value != null ? value : "");
	}

	/** Call-ID of the INVITE of a call; empty when the call is unknown. */
	public static pj_str_t get_outgoing_call_header(int callId) {
		SipService stack = SipService.current();
		String value = stack != null ? stack.getCallIdHeader(callId) : null;
		return new pj_str_t(value != null ? value : "");
	}

	/** Fills the size of a video window; the size stays null while no window is shown. */
	public static int vid_win_get_info(int windowId, pjsua_vid_win_info info) {
		SipService stack = SipService.current();
		int[] size = stack != null ? stack.getVideoWindowSize() : null;
		info.size = size != null ? new pjmedia_rect_size(size[0], size[1]) : null;
		return 0;
	}

	/** 1 when the SDP carries an active video stream, else 0. */
	public static int get_sdp_video_direction(SWIGTYPE_p_pjmedia_sdp_session sdp) {
		return sdp != null ? sdp.videoDirection : 0;
	}

	/** Registration status and expiry of an account; returns 0, or -1 for an unknown account. */
	public static int acc_get_info(int accId, pjsua_acc_info info) {
		SipService stack = SipService.current();
		int[] reg = stack != null ? stack.getRegistration(accId) : null;
		if (reg == null) {
			return -1;
		}
		info.status = pjsip_status_code.swigToEnum(reg[0]);
		info.expires = reg[1];
		return 0;
	}
}
