// Stand-in for the tlccomsip SIP library (a CSipSimple-style service over pjsua), which no registry
// serves. Written from the app's calls; the stack is com.tlccomsip.service.SipService.
package com.tlccomsip.api;

/** Audio state of the stack, as ISipService.getCurrentMediaState() reports it. */
public class MediaState {
	public boolean microphoneMuted;
}
