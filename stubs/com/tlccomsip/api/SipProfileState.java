// Stand-in for the tlccomsip SIP library (a CSipSimple-style service over pjsua), which no registry
// serves. Written from the app's calls; the stack is com.tlccomsip.service.SipService.
package com.tlccomsip.api;

/** Registration state of one account, as reported to SipAccountListener. */
public class SipProfileState {
	public final int accountId;
	public final int statusCode;
	public final int expires;

	public SipProfileState(int accountId, int statusCode, int expires) {
		this.accountId = accountId;
		this.statusCode = statusCode;
		this.expires = expires;
	}
}
