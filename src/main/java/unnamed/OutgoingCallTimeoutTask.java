/*
 * When the timer fires, ends the given call and then clears outgoingCallTimeoutTask on the
 * CallSession, so that field no longer refers to this finished task.
 */
package unnamed;

import com.lorrevex.aisteps.sip.api.communication.call.CallSession;

import java.util.TimerTask;

public final class OutgoingCallTimeoutTask extends TimerTask {

    final CallSession callSession;
    private final ActiveCall activeCall;

    public OutgoingCallTimeoutTask(CallSession callSession, ActiveCall activeCall) {
        this.callSession = callSession;
        this.activeCall = activeCall;
    }

    @Override
    public final void run() {
        AppLog.debug(CallSession.logTag, "OutgoingCallTimeoutTask ending call");
        activeCall.endCall();
        callSession.outgoingCallTimeoutTask = null;
    }
}
