/*
 * Starts calls from the app. Each public call method checks canMakeACall, asks the injected
 * CallSessionRegistry for a new session with a call mode, a boolean flag and the remote SIP id,
 * and stores the result in activeCallSession. If that worked, it opens CallingActivity through
 * createCallIntent with extras describing the remote party. The methods differ only in the mode
 * and flag they pass to createSession, whether the session is marked pending or starts ringing,
 * and which extras go on the intent. canMakeACall reads the shared activeCallSession, so the last
 * session created here decides whether the next call may start. The invite receiver also uses
 * canMakeACall and createCallIntent for incoming calls.
 */
package com.lorrevex.aisteps.sip.api.communication.call;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.ui.communication.call.activity.CallingActivity;
import com.lorrevex.aisteps.user.UserService;

import unnamed.ActiveCall;
import unnamed.AppLog;
import unnamed.CallSessionRegistry;
import unnamed.PhoneNumber;

/**
 * Bound as a Guice singleton, so every injection point shares the one activeCallSession that
 * canMakeACall checks.
 */
@Singleton
public class SipCallMaker {
    public static final String TAG = SipCallMaker.class.getName();
    @Inject
    public Context context;
    @Inject
    public CallSessionRegistry callSessionContainer;
    @Inject
    private UserService userService;
    /**
     * Written by the call methods and read by canMakeACall from receivers, so it is volatile. It
     * keeps pointing at the last session created here until another one replaces it, or until
     * creating a session here fails.
     */
    public volatile ActiveCall activeCallSession;

    public SipCallMaker() {

    }

    /**
     * Starts an outgoing audio call to the given number.
     */
    public final void makeOutgoingCall(final PhoneNumber phoneNumber) {
        // When canMakeACall refuses, the method returns without creating a session or showing any
        // screen, and activeCallSession keeps its previous value.
        if (canMakeACall()) {

            String remoteSipId = phoneNumber.toString();
            // Only a NullPointerException from createSession is caught, and it clears
            // activeCallSession so the previous session no longer decides canMakeACall. Any other
            // exception leaves the field as it was and propagates to the caller.
            try {
                activeCallSession = callSessionContainer.createSession(CallMode.OUTGOING, false, remoteSipId);
            } catch (NullPointerException ex) {
                AppLog.error(TAG, "could not create call session", ex);
                activeCallSession = null;
            }
            // createSession may also return null without throwing; in either case no calling
            // screen is started.
            if (activeCallSession != null) {
                Intent invite = createCallIntent();
                invite.putExtra("EXTRA_REMOTE_SIP_ID", remoteSipId);
                // The number's string form serves as both the SIP id and the display name, since
                // no separate name is passed in.
                invite.putExtra("EXTRA_REMOTE_DISPLAY_NAME", remoteSipId);
                this.context.startActivity(invite);
            }
        }
    }

    public final void makeOutgoingProEventVideoCall(final String remotePartySipId, final String eventId) {
        if (canMakeACall()) {
            AppLog.debug(TAG, "makeOutgoingProEventVideoCall conferenceSipId = " + remotePartySipId + " eventId = " + eventId);
            try {
                // Conference-outgoing sessions are marked pending before the screen opens, so
                // while that session is also active canMakeACall refuses further calls. The plain
                // outgoing methods in this class do not set this flag.
                activeCallSession = callSessionContainer.createSession(CallMode.CONFERENCE_OUTGOING, true, remotePartySipId);
            } catch (NullPointerException ex) {
                AppLog.error(TAG, "could not create call session", ex);
                activeCallSession = null;
            }
            if (activeCallSession != null) {
                activeCallSession.setCallPending(true);
                Intent invite = createCallIntent();
                invite.putExtra("EXTRA_REMOTE_SIP_ID", remotePartySipId);
                // The calling screen receives the event id under EXTRA_EVENT_ID.
                invite.putExtra("EXTRA_EVENT_ID", eventId);
                this.context.startActivity(invite);
            }
        }
    }

    public final void makeOutgoingConferenceEventCall(final String remoteSipId, final String incomingExtensionNumber) {
        if (canMakeACall()) {
            try {
                activeCallSession = callSessionContainer.createSession(CallMode.CONFERENCE_OUTGOING, false, remoteSipId);
            } catch (NullPointerException ex) {
                AppLog.error(TAG, "could not create call session", ex);
                activeCallSession = null;
            }
            if (activeCallSession != null) {
                activeCallSession.setCallPending(true);
                Intent invite = createCallIntent();
                invite.putExtra("EXTRA_REMOTE_SIP_ID", remoteSipId);
                // The extension number is sent under the same EXTRA_EVENT_ID key that
                // makeOutgoingProEventVideoCall uses for an event id.
                invite.putExtra("EXTRA_EVENT_ID", incomingExtensionNumber);
                this.context.startActivity(invite);
            }
        }
    }

    public final void makeOutgoingAudioCallWithAvatar(final String remoteSipId, final String displayName, final String avatarUrl) {
        if (canMakeACall()) {
            try {
                // Same steps as makeOutgoingCallWithAvatar, except that createSession gets false
                // instead of true for its boolean argument.
                activeCallSession = callSessionContainer.createSession(CallMode.OUTGOING, false, remoteSipId);
            } catch (NullPointerException ex) {
                AppLog.error(TAG, "could not create call session", ex);
                activeCallSession = null;
            }
            if (activeCallSession != null) {
                Intent invite = createCallIntent();
                invite.putExtra("EXTRA_REMOTE_DISPLAY_NAME", displayName);
                invite.putExtra("EXTRA_REMOTE_SIP_ID", remoteSipId);
                invite.putExtra("EXTRA_AVATAR", avatarUrl);
                this.context.startActivity(invite);
            }
        }
    }

    public final void makeOutgoingCallWithAvatar(final String remoteSipId, final String displayName, final String avatarUrl) {
        if (canMakeACall()) {
            try {
                activeCallSession = callSessionContainer.createSession(CallMode.OUTGOING, true, remoteSipId);
            } catch (NullPointerException ex) {
                AppLog.error(TAG, "could not create call session", ex);
                activeCallSession = null;
            }
            if (activeCallSession != null) {
                Intent invite = createCallIntent();
                invite.putExtra("EXTRA_REMOTE_DISPLAY_NAME", displayName);
                invite.putExtra("EXTRA_REMOTE_SIP_ID", remoteSipId);
                invite.putExtra("EXTRA_AVATAR", avatarUrl);
                this.context.startActivity(invite);
            }
        }
    }

    public final void makeOutgoingEventCall(final String remoteSipId, final boolean withVideo) {
        if (canMakeACall()) {
            try {
                // The session is always created with true for the boolean argument. withVideo
                // reaches only the intent, as EXTRA_IS_JOINED_EVENT.
                activeCallSession = callSessionContainer.createSession(CallMode.OUTGOING, true, remoteSipId);
            } catch (NullPointerException ex) {
                AppLog.error(TAG, "could not create call session", ex);
                activeCallSession = null;
            }
            if (activeCallSession != null) {
                Intent invite = createCallIntent();
                invite.putExtra("EXTRA_REMOTE_SIP_ID", remoteSipId);
                invite.putExtra("EXTRA_IS_JOINED_EVENT", withVideo);
                this.context.startActivity(invite);
            }
        }
    }

    /**
     * Calls a conference room (audio) that has no event behind it, e.g. from the recents list.
     */
    public final void makeOutgoingConferenceCall(final String conferenceSipId) {
        if (canMakeACall()) {
            try {
                activeCallSession = callSessionContainer.createSession(CallMode.CONFERENCE_OUTGOING, false, conferenceSipId);
            } catch (NullPointerException ex) {
                AppLog.error(TAG, "could not create call session", ex);
                activeCallSession = null;
            }
            if (activeCallSession != null) {
                activeCallSession.setCallPending(true);
                Intent invite = createCallIntent();
                invite.putExtra("EXTRA_REMOTE_SIP_ID", conferenceSipId);
                this.context.startActivity(invite);
            }
        }
    }

    /**
     * A room started an audio/video cast ("avcast"): shows the incoming conference call screen,
     * where the user answers with or without video.
     */
    public final void startAdhocConferenceIncomingCall(final String conferenceSipId) {
        if (canMakeACall()) {
            try {
                // Unlike the other methods, this one creates a CONFERENCE_INCOMING session and
                // starts its ring tone instead of marking it pending.
                activeCallSession = callSessionContainer.createSession(CallMode.CONFERENCE_INCOMING, false, conferenceSipId);
            } catch (NullPointerException ex) {
                AppLog.error(TAG, "could not create call session", ex);
                activeCallSession = null;
            }
            if (activeCallSession != null) {
                // Rings as an incoming call does, until it is answered or declined.
                activeCallSession.startRingTone();
                Intent invite = createCallIntent();
                invite.putExtra("EXTRA_REMOTE_SIP_ID", conferenceSipId);
                this.context.startActivity(invite);
            }
        }
    }

    /**
     * A new call is refused only while the current session is both active and pending.
     */
    public final boolean canMakeACall() {
        // Example: with no session yet the result is true; a session that is active but not
        // pending gives true; a pending session that is no longer active gives true; only a
        // session that is active and pending together gives false.
        boolean canMakeACall = (activeCallSession == null) || !activeCallSession.isCallActive() || !activeCallSession.isCallPending();
        AppLog.debug(TAG, "canMakeACall = " + canMakeACall + " activeAVSession = " + activeCallSession);
        return canMakeACall;
    }

    /**
     * @return A newly created intent opening the calling screen
     */
    public final Intent createCallIntent() {
        // The intent is built with the injected Context. Android refuses startActivity from a
        // context that is not an Activity unless FLAG_ACTIVITY_NEW_TASK is set, so this flag is
        // needed for callers that start the intent through that context.
        Intent intent = new Intent(context, CallingActivity.class);
        intent.addCategory("CATEGORY_NEW_CALL");
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
        );
        // Callers add their own extras to the returned intent and then start it themselves.
        return intent;
    }
}
