// Stand-in for pjsip's SWIG Java binding (org.pjsip.pjsua), which no registry serves. Written from
// the app's calls; the in-JVM stack is com.tlccomsip.service.SipService and the server is SipServer.
package org.pjsip.pjsua;

/** Opaque in the app's code; carries nothing in the stand-in. */
public class pj_pool_t {
}
