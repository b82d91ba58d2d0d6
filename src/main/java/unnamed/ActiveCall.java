/*
 * Declares what one call session offers. This covers placing, accepting, hanging up and ending a
 * call, and tracking pending, connected, active, hold and terminated states. It also covers
 * microphone, speakerphone and video sending, video preview surfaces, and ring and ringback tones.
 */
package unnamed;

import android.content.Context;
import android.view.SurfaceView;

import com.lorrevex.aisteps.sip.api.communication.call.CallMode;

public interface ActiveCall {

    boolean acceptCall();

    void hangupCall();

    void endCall();

    boolean makeCall();

    void onConnected();

    boolean isCallPending();

    void setCallPending(boolean callPending);

    boolean isCallConnected();

    /**
     * CallSessionRegistry.hasFreeCallSlot counts a session against the limit when this or
     * isCallPending returns true.
     */
    boolean isCallActive();

    /**
     * CallSessionRegistry stores and removes sessions under this value, so it must not change
     * while the session is registered.
     */
    String getRemoteSipId();

    void setVideoSendingEnabled(boolean videoSendingEnabled);

    boolean isVideoSendingEnabled();

    long getCallConnectionStartTime();

    boolean isTerminated();

    SurfaceView getVideoConsumerPreview(Context context);

    SurfaceView getVideoProducerPreview(Context context);

    void startVideoConsumerPreview(SurfaceView selfview);

    void startVideoProducerPreview(SurfaceView selfview);

    void muteMicrophone(boolean value);

    boolean isMicrophoneMuted();

    void setSpeakerphoneOn(boolean on);

    void hold();

    void unhold();

    boolean isOnLocalHold();

    boolean isOnRemoteHold();

    void onSessionTerminated();

    void onInProgress();

    void startRingTone();

    void startRingBackTone();

    void stopRingTone();

    void stopRingBackTone();

    void endCall(int wantedActivity);

    CallMode getCallMode();
}
