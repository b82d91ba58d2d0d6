/*
 * Turns SIP call events delivered as broadcasts into app state. handleReceive switches on the
 * intent action, looks up the session in the injected CallSessionRegistry by the id in the extras,
 * and drives that session through ringing, progress, connection and termination. Incoming calls
 * are shown through SipCallMaker's canMakeACall and createCallIntent, so they share its refusal
 * rule and its calling screen. On termination the session is removed from the registry, and
 * saveRecentCallEvent writes it to the recents database, posting a missed-call notification for
 * unsuccessful incoming calls. Invites only refresh the stored display name of the remote party.
 */
package com.lorrevex.aisteps.sip.api.receiver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.notification.NotificationService;
import com.lorrevex.aisteps.recents.RecentCallEvent;
import com.lorrevex.aisteps.recents.RecentsService;
import com.lorrevex.aisteps.rest.DisplayNameService;
import com.lorrevex.aisteps.sip.api.communication.call.CallSession;
import com.lorrevex.aisteps.sip.api.communication.call.SipCallMaker;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;

import roboguice.receiver.RoboBroadcastReceiver;

import unnamed.ActiveCall;
import unnamed.AppLog;
import unnamed.CallSessionRegistry;

public class AistepsSipInviteReceiver extends RoboBroadcastReceiver {

    /**
     * Same value as the default used when EXTRA_INTERNAL_CALL_SESSION_ID is missing in the
     * incoming-call branch.
     */
    public static final Long NO_CALL_SESSION_ID = -1L;
    private static final String TAG = AistepsSipInviteReceiver.class.getName();
    @Inject
    protected CallSessionRegistry callSessionContainer;
    @Inject
    private DisplayNameService displayNameService;
    @Inject
    private Context context;
    @Inject
    private SipCallMaker sipCallMaker;
    @Inject
    private RecentsService recentsService;
    @Inject
    private NotificationService notificationService;


    public AistepsSipInviteReceiver() {
    }

    /**
     * The session must be a CallSession, because it is cast without a check and then mapped with
     * mapRecentCallEvent; any other ActiveCall throws ClassCastException here.
     */
    private void saveRecentCallEvent(final ActiveCall session) {
        final CallSession callSession = (CallSession) session;
        final RecentCallEvent event = callSession.mapRecentCallEvent();
        AppLog.debug(TAG, "saveRecentCallEvent call sipCallId = " + event.getSipCallId());
        boolean unsuccessfulCall = !event.isSuccessful();
        // Only incoming calls that the mapped event marks unsuccessful raise a missed-call
        // notification. Unsuccessful outgoing calls are only recorded.
        if (unsuccessfulCall && event.isIncoming()) {
            // Missed call notification that opens the recents list
            final String missedCallText = notificationService.context.getString(R.string.missed_call);
            Intent openRecents = new Intent(notificationService.context, MainActivity.class);
            openRecents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openRecents.putExtra("EXTRA_OPEN_RECENTS", true);
            // The same constant serves as the PendingIntent request code and the notification id,
            // so each new missed call replaces the earlier notification instead of adding another.
            PendingIntent contentIntent = PendingIntent.getActivity(notificationService.context, 19833895, openRecents,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
            notificationService.notificationManager.notify(19833895,
                    notificationService.buildNotification(19833895, R.drawable.missedcall_notification_icon)
                            .setAutoCancel(true).setTicker(missedCallText).setContentTitle(missedCallText)
                            .setDefaults(1).setContentIntent(contentIntent).build());
        }
        // The notification is posted before the database write, so it still appears when saving
        // fails. A SQLException from the save is only logged.
        try {
            int createdRecentEventId = recentsService.dbHelper.getRecentCallDao().saveRecentEvent(event);
            // Listeners hear about new rows only for incoming calls, and only when the DAO returns
            // a positive id; outgoing calls are saved without a broadcast.
            if (createdRecentEventId > 0 && event.isIncoming()) {
                ArrayList<String> newEvents = new ArrayList<String>();
                newEvents.add(event.getSipId());
                recentsService.broadcastRecentCallsAdded(createdRecentEventId, newEvents);
            }
        } catch (SQLException e) {
            AppLog.error(TAG, "Could not save recent call event", e);
        }
    }

    @Override
    protected void handleReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        AppLog.debug(TAG, "intent.getExtras() = " + intent.getExtras());
        // The action is compared against fixed strings, and an action that matches none of the
        // branches is ignored.
        if (action.equals("ACTION_INVITE")) {
            AppLog.debug(TAG, "ACTION_INVITE");
            final String remotePartySipId = intent.getStringExtra("EXTRA_REMOTE_SIP_ID");
            final String displayName = intent.getStringExtra("EXTRA_REMOTE_DISPLAY_NAME");
            if (remotePartySipId != null) {
                AppLog.debug(TAG, "onReceive  displayName = " + displayName + " remotePartySipId = " + remotePartySipId);
                // A SQLException from the name update is logged as an error and an
                // EmptyArgumentException at debug level; neither stops the receiver.
                try {
                    displayNameService.createOrUpdateContactName(remotePartySipId, displayName);
                } catch (SQLException ex) {
                    AppLog.error(TAG, "saveContactDisplayName()", ex);
                } catch (StringUtils.EmptyArgumentException e) {
                    AppLog.debug(TAG, "saveContactDisplayName()");
                }
            }
        } else if (action.equals("ACTION_INCOMING")) {
            AppLog.debug(TAG, "ACTION_INCOMING");
            // When the session id extra is missing, -1 is used and newSessionById is asked for
            // that id.
            final Long expectedSessionId = intent.getLongExtra("EXTRA_INTERNAL_CALL_SESSION_ID", -1L);
            final ActiveCall activeCallSession = callSessionContainer.newSessionById(expectedSessionId);
            AppLog.debug(TAG, "callSessionContainer.canAcceptCall() " + callSessionContainer.hasFreeCallSlot());
            // The call is shown only when the registry produced a session and still reports a free
            // call slot; otherwise the event is dropped without ringing.
            if (activeCallSession != null && callSessionContainer.hasFreeCallSlot()) {
                AppLog.debug(TAG, "ActiveCall createdAVSession session remoteSipId = " + activeCallSession.getRemoteSipId());
                AppLog.debug(TAG, "handleIncomingAudioVideo session " + activeCallSession);
                // Ringing starts before canMakeACall is consulted, and the session is marked
                // pending only when the calling screen is actually opened.
                activeCallSession.startRingTone();
                if (sipCallMaker.canMakeACall()) {
                    if (activeCallSession != null) {
                        activeCallSession.setCallPending(true);
                        Intent callIntent = sipCallMaker.createCallIntent();
                        callIntent.putExtra("EXTRA_REMOTE_SIP_ID", activeCallSession.getRemoteSipId());
                        sipCallMaker.context.startActivity(callIntent);
                    } else {
                        AppLog.debug(SipCallMaker.TAG, "receiveCall session is null");
                    }
                }
            }
        } else if (action.equals("ACTION_IN_PROGRESS")) {
            AppLog.debug(TAG, "ACTION_IN_PROGRESS");
            final String sessionId = intent.getStringExtra("EXTRA_CALL_SESSION_ID");
            final ActiveCall session = callSessionContainer.getSession(sessionId);
            if (session != null && session.isCallActive()) {
                session.onInProgress();
            }
        } else if (action.equals("ACTION_RINGING")) {
            AppLog.debug(TAG, "ACTION_RINGING");
            final String sessionId = intent.getStringExtra("EXTRA_CALL_SESSION_ID");
            final ActiveCall session = callSessionContainer.getSession(sessionId);
            // The ringback tone starts only when the registry reports no free call slot; with a
            // free slot the event is ignored.
            if (session != null && !callSessionContainer.hasFreeCallSlot()) {
                session.startRingBackTone();
            }
        } else if (action.equals("ACTION_CONNECTED")) {
            AppLog.debug(TAG, "ACTION_CONNECTED");
            final String sessionId = intent.getStringExtra("EXTRA_CALL_SESSION_ID");
            final ActiveCall session = callSessionContainer.getSession(sessionId);
            // A connect event for a session that is no longer active hangs the call up instead of
            // connecting it. Only active sessions get onConnected and the ACTION_CALL_CONNECTED
            // broadcast.
            if (session != null && session.isCallActive()) {
                session.onConnected();
                AppLog.debug(TAG, "onReceive CONNECTED");
                Intent intent1 = new Intent("ACTION_CALL_CONNECTED");
                this.context.sendBroadcast(intent1);
            } else  if (session != null)
                session.hangupCall();
        } else if (action.equals("ACTION_TERMINATED")) {
            AppLog.debug(TAG, "ACTION_TERMINATED");
            final String sessionId = intent.getStringExtra("EXTRA_CALL_SESSION_ID");
            final ActiveCall session = callSessionContainer.getSession(sessionId);
            // The status defaults to 0 when the extra is absent, and it is used only by endCall in
            // the active-or-pending branch.
            final int statusCode = intent.getIntExtra("EXTRA_STATUS_CODE", 0);

            if (session != null) {
                AppLog.debug(TAG, "Terminating...  CallSession terminated = " + session.isTerminated() + " pending = " + session.isCallPending() + " active = " + session.isCallActive());
            }

            // Sessions already terminated are skipped, so a repeated termination event neither
            // saves a second recent entry nor ends the call twice.
            if (session != null && !session.isTerminated()) {
                ((CallSession) session).setSipCallId(intent.getStringExtra("EXTRA_CALL_ID"));
                session.onSessionTerminated();
                callSessionContainer.removeSession(session);

                // Both branches save a recent entry. Only a session still active or pending is
                // also ended with the status code and announced by a CALL_ENDED broadcast carrying
                // its remote SIP id.
                if (!session.isCallActive() && !session.isCallPending()) {
                    AppLog.debug(TAG, "handleTerminatedNonActiveSession");
                    AppLog.debug(TAG, "handleTerminatedNonActiveSession");
                    saveRecentCallEvent(session);
                } else {
                    AppLog.debug(TAG, "handleTerminatedActiveSession");

                    AppLog.debug(TAG, "handleTerminatedActiveSession sip id = " + session.getRemoteSipId());
                    saveRecentCallEvent(session);
                    session.endCall(statusCode);

                    Intent intent1 = new Intent("com.lorrevex.aisteps.CALL_ENDED");
                    intent1.putExtra("sipId", session.getRemoteSipId());
                    this.context.sendBroadcast(intent1);

                }

            }
        }
    }
}
