// Stand-in for the tlccomsip SIP library (a CSipSimple-style service over pjsua), which no registry
// serves. Written from the app's calls; the stack is com.tlccomsip.service.SipService.
package com.tlccomsip.service.impl;

import com.tlccomsip.api.SipCallSession;

/** The stack's own, writable call record. */
public class SipCallSessionImpl extends SipCallSession {
}
