// Stand-in for the tlccomsip SIP library (a CSipSimple-style service over pjsua), which no registry
// serves. Written from the app's calls; the stack is com.tlccomsip.service.SipService.
package com.tlccomsip.api;

/**
 * A call of the stack. callState follows pjsip_inv_state: -1 invalid, 0 null, 1 calling,
 * 2 incoming, 3 early, 4 connecting, 5 confirmed, 6 disconnected. mediaStatus: 0 none (also
 * when the other party holds the call), 1 active, 2 held here.
 */
public class SipCallSession {
	public int callId = -1;
	public String remoteContact;
	public int mediaStatus;
	public boolean videoSendingEnabled;
	public int callState = -1;
	public int lastStatusCode;
	public boolean isIncoming;

	/** Between the INVITE and the end of the call. */
	public boolean isActive() {
		return callState >= 1 && callState <= 5;
	}

	/** Not started or already ended. */
	public boolean isIdle() {
		return callState <= 0 || callState == 6;
	}

	/** Confirmed with media flowing. */
	public boolean isConnected() {
		return callState == 5 && mediaStatus == 1;
	}

	@Override
	public String toString() {
		return "SipCallSession[callId=" + callId + ", remoteContact=" + remoteContact + ", callState=" + callState
				+ ", mediaStatus=" + mediaStatus + ", lastStatusCode=" + lastStatusCode + ", isIncoming=" + isIncoming
				+ ", videoSendingEnabled=" + videoSendingEnabled + "]";
	}
}
