/*
 * Keeps the state of one SIP call while subclasses do the actual work in handleMakeCall,
 * handleAcceptCall and handleHangupCall. makeCall and acceptCall set the active flag from the
 * subclass result. onInProgress arms a 30 second timeout, and onConnected records the start time,
 * marks the call successful and cancels that timeout. endCall hangs up once and broadcasts the
 * end. onSessionTerminated shuts the timer for good, and mapRecentCallEvent turns the state into a
 * call history record.
 */
package com.lorrevex.aisteps.sip.api.communication.call;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lorrevex.aisteps.recents.RecentCallEvent;

import java.io.Serializable;
import java.util.Date;
import java.util.Timer;

import unnamed.ActiveCall;
import unnamed.AppLog;
import unnamed.OutgoingCallTimeoutTask;

public abstract class CallSession implements ActiveCall, Serializable {
    public static final String logTag = CallSession.class.getName();
    private final String remoteSipId;
    private final CallMode callMode;
    private boolean isVideoSendingEnabled = false;
    private boolean callSuccessful = false;
    private boolean callEnded = false;
    /**
     * Transient like connectionStartTime, so a deserialized session reads as inactive and not yet
     * connected.
     */
    private transient boolean callActive = false;
    private boolean callPending = false;
    private String sipCallId;
    private boolean sessionTerminated = false;
    private transient long connectionStartTime;
    public Context context;

    /**
     * One timer per session, used only for the outgoing-call timeout; once cancelled in
     * onSessionTerminated it cannot schedule again.
     */
    private final Timer outgoingCallTimer = new Timer();
    public volatile OutgoingCallTimeoutTask outgoingCallTimeoutTask;

    /**
     * An empty or null remote id throws even though it was already stored, so no session is built
     * without a remote party; callMode is not checked.
     */
    public CallSession(Context context, CallMode callMode, String remoteSipId) {
        this.remoteSipId = remoteSipId;
        this.context = context;
        if (TextUtils.isEmpty(remoteSipId)) {
            throw new NullPointerException("remote sip id is empty");
        }
        this.callMode = callMode;
    }

    /**
     * Synchronized so two threads cannot cancel and clear the task at the same time; after it
     * runs, onInProgress may arm a fresh timeout unless the session is terminated.
     */
    private synchronized void cancelOutgoingCallTimeout() {
        AppLog.debug(logTag, "DoubangoSipInviteReceiver cancelOutgoingCallTimeout outgoingCallTimeoutTask = " + outgoingCallTimeoutTask);
        if (outgoingCallTimeoutTask != null) {
            outgoingCallTimeoutTask.cancel();
            outgoingCallTimeoutTask = null;
        }
    }

    @Override
    public boolean acceptCall() {
        // The active flag mirrors whether the subclass accepted, so a failed accept leaves the
        // session inactive.
        callActive = handleAcceptCall();
        AppLog.debug(logTag, "InviteReceiver acceptCall callActive  = " + callActive);
        return callActive;
    }

    public abstract boolean handleAcceptCall();

    @Override
    public void endCall() {
        endCall(0);
    }

    @Override
    public void endCall(int statusCode) {
        AppLog.info(logTag, "endCall callEnded = " + callEnded);
        // Only the first call ends anything; later calls, whatever their status code, only log.
        if (!callEnded) {
            AppLog.debug(logTag, "secondCall endCall callActive  = " + callActive + " getRemoteSipId() = " + getRemoteSipId());
            callEnded = true;
            callActive = false;
            // The timeout is cancelled before hangup, so it cannot fire during teardown. The
            // session is marked terminated when the stack reports the end (ACTION_TERMINATED),
            // which also removes it from the registry and saves it to the call history.
            cancelOutgoingCallTimeout();
            hangupCall();
            Intent i = new Intent("ACTION_END_CALL");
            i.putExtra("EXTRA_REMOTE_SIP_ID", getRemoteSipId());
            i.putExtra("EXTRA_STATUS_CODE", statusCode);
            context.sendBroadcast(i);
            context.sendBroadcast(new Intent("com.lorrevex.aisteps.BALANCE_CHANGED"));
        }
    }

    public abstract void handleHangupCall();

    /**
     * @return return the start of the call connection time in milliseconds
     */
    @Override
    public long getCallConnectionStartTime() {
        AppLog.debug(logTag, "setupCallTimer getCallConnectionStartTime " + "connectionTime =  " + connectionStartTime);
        return connectionStartTime;
    }

    @Override
    public CallMode getCallMode() {
        return callMode;
    }

    @Override
    public String getRemoteSipId() {
        return remoteSipId;
    }

    public String getSipCallId() {
        return sipCallId;
    }

    @Override
    public void hangupCall() {
        handleHangupCall();
        stopRingBackTone();
        stopRingTone();
    }

    @Override
    public boolean isCallActive() {
        return callActive;
    }

    @Override
    public boolean isCallConnected() {
        AppLog.debug(logTag, "secondCall sip = " + getRemoteSipId() + " isCallSuccessful() " + isCallSuccessful() + " isCallEnded() = " + isCallEnded() + " isCallActive = " + isCallActive());

        // Connected means active and not ended; callSuccessful plays no part, so a call that
        // connected and then ended reads false here.
        return isCallActive() && !isCallEnded();
    }

    public boolean isCallEnded() {
        return callEnded;
    }

    @Override
    public boolean isCallPending() {
        return callPending;
    }

    public boolean isCallSuccessful() {
        return callSuccessful;
    }

    @Override
    public boolean isTerminated() {
        return sessionTerminated;
    }

    @Override
    public boolean isVideoSendingEnabled() {
        return isVideoSendingEnabled;
    }

    @Override
    public boolean makeCall() {
        callActive = handleMakeCall();
        // Ringback starts only when the subclass placed the call; a failed placement stays silent
        // and inactive.
        if (callActive) {
            startRingBackTone();
        }
        AppLog.debug(logTag, "InviteReceiver makeCall callActive  = " + callActive);
        return callActive;
    }

    public abstract boolean handleMakeCall();

    public RecentCallEvent mapRecentCallEvent() {
        RecentCallEvent recentCallEvent = new RecentCallEvent();
        // The record's start time is the moment of mapping, not connectionStartTime, which counts
        // from boot.
        recentCallEvent.setStartTime(new Date());
        recentCallEvent.setSuccessful(isCallSuccessful());
        recentCallEvent.setSipId(getRemoteSipId());
        recentCallEvent.setSipCallId(getSipCallId());
        // OUTGOING and both incoming modes set the direction; CONFERENCE_OUTGOING matches no case,
        // so setIncoming is not called for it.
        switch (getCallMode()) {
            case OUTGOING:
                recentCallEvent.setIncoming(false);
                break;
            case INCOMING:
            case CONFERENCE_INCOMING:
                recentCallEvent.setIncoming(true);
                break;
        }
        return recentCallEvent;
    }

    @Override
    public void onConnected() {
        // Set only once, so a repeated onConnected keeps the first time; elapsedRealtime counts
        // from boot and ignores wall-clock changes.
        if (this.connectionStartTime <= 0) {
            this.connectionStartTime = SystemClock.elapsedRealtime();
        }
        cancelOutgoingCallTimeout();
        setCallSuccessful(true);
        stopRingBackTone();
        stopRingTone();
        AppLog.debug(logTag, "setupCallTimer onConnected  = " + isCallConnected() + " sip = " + getRemoteSipId() + " " + "connectionTime  = " +
                connectionStartTime);
    }

    @Override
    public void onInProgress() {
        // Arms at most one timeout and none after termination; the terminated check also keeps
        // schedule away from a cancelled Timer, which would throw IllegalStateException.
        if (outgoingCallTimeoutTask == null && !sessionTerminated) {
            outgoingCallTimeoutTask = new OutgoingCallTimeoutTask(this, this);
            // Example: with onInProgress at 10 s, the task runs at 40 s unless an onConnected, say
            // at 25 s, cancels it first.
            long timeout = 30000;
            outgoingCallTimer.schedule(outgoingCallTimeoutTask, timeout);
            AppLog.debug(logTag, "Scheduling outgoingCallTimeoutTask for timeout" + timeout);
        }
    }

    @Override
    public void onSessionTerminated() {
        cancelOutgoingCallTimeout();
        sessionTerminated = true;
        // Timer.cancel ends the timer thread; the flag set just before makes onInProgress skip
        // scheduling from then on.
        outgoingCallTimer.cancel();
    }

    @Override
    public void setCallPending(boolean pending) {
        this.callPending = pending;
    }

    public void setCallSuccessful(boolean callSuccessful) {
        this.callSuccessful = callSuccessful;
    }

    public void setSipCallId(String sipCallId) {
        this.sipCallId = sipCallId;
    }

    @Override
    public void setVideoSendingEnabled(boolean videoSendingEnabled) {
        isVideoSendingEnabled = videoSendingEnabled;
    }
}
