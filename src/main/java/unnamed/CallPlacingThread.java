/*
 * Thread that places a call by running ActiveCall.makeCall off the caller's thread and logs the
 * result under SipActiveCallService's log tag. A null call is only logged.
 */
package unnamed;

import com.lorrevex.aisteps.sip.api.communication.call.SipActiveCallService;

public final class CallPlacingThread extends Thread {
	private final ActiveCall call;
	final SipActiveCallService sipService;

	public CallPlacingThread(SipActiveCallService service, ActiveCall activeCall) {
		sipService = service;
		call = activeCall;
	}

	public final void run() {
		if (call != null) {
			AppLog.debug(SipActiveCallService.getLogTag(), "PerformCallThread shouldCallWithVideo = " + call.isVideoSendingEnabled());
            // makeCall's boolean only picks which log line is written. Nothing is reported back to
            // the creator of the thread.
            if (call.makeCall()) {
                AppLog.debug(SipActiveCallService.getLogTag(), "Call Placed");
            } else {
                AppLog.debug(SipActiveCallService.getLogTag(), "Call Error");
            }
        } else {
            AppLog.debug(SipActiveCallService.getLogTag(), "PerformCallTask currentAVSession is null");
        }
	}
}
