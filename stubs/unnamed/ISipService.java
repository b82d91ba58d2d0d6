// Stand-in for the tlccomsip SIP library (a CSipSimple-style service over pjsua), which no registry
// serves; the app keeps this part of it in its own package. Written from the app's calls; the stack
// is com.tlccomsip.service.SipService.
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

import com.tlccomsip.api.MediaState;
import com.tlccomsip.api.SipCallSession;

/** The SIP service's binder interface (an AIDL interface in the library). Call ids are the stack's. */
public interface ISipService {
	boolean isStarted() throws RemoteException;

	SipCallSession[] getCalls() throws RemoteException;

	SipCallSession getCallInfo(int callId) throws RemoteException;

	/** Places a call from an account; options may hold the boolean "opt_call_video". */
	void makeCallWithOptions(String uri, int accountId, Bundle options) throws RemoteException;

	/** Returns 0 on success. */
	int answer(int callId, int statusCode) throws RemoteException;

	int hangup(int callId, int statusCode) throws RemoteException;

	int hold(int callId) throws RemoteException;

	int reinvite(int callId, boolean unhold) throws RemoteException;

	MediaState getCurrentMediaState() throws RemoteException;

	void setMicrophoneMute(boolean mute) throws RemoteException;

	void setSpeakerphoneOn(boolean on) throws RemoteException;

	void ignoreNextOutgoingCall(String number) throws RemoteException;

	void startRingTone(String remoteContact) throws RemoteException;

	void stopRingTone() throws RemoteException;

	/** Sends a MESSAGE; the answer comes back through the stack's pager-status callback. */
	void sendMessage(String body, String toUri, String contentType, Bundle extraHeaders, int accountId)
			throws RemoteException;
}
