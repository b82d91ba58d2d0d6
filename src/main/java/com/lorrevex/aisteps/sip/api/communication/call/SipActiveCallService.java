/*
 * Runs as an Android service that holds one current call session, keeps the device awake during
 * the call and stays in the foreground with a call notification. Clients start or bind it through
 * the static helpers, then hand over a session with startSession, initWithCall or
 * answerIncomingCall. The paths that place or answer a call store the session before
 * acquireWakeLock, which reads it to fetch the caller's display name. That lookup answers
 * asynchronously and redraws the notification, as setMicrophoneMuted does with the stored name.
 * hangupCurrentCall, a full quit and onDestroy each release the wake lock and the proximity
 * listener and drop the foreground state.
 */
package com.lorrevex.aisteps.sip.api.communication.call;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.inject.SipInjectionModule;
import com.lorrevex.aisteps.notification.NotificationService;
import com.lorrevex.aisteps.rest.DisplayNameService;

import roboguice.service.RoboService;

import unnamed.ActiveCall;
import unnamed.AppLog;
import unnamed.CallPlacingThread;
import unnamed.ProximityScreenController;
import unnamed.ResponseListener;
import unnamed.SipServiceBinder;

public abstract class SipActiveCallService<T extends ActiveCall> extends RoboService {
    private static final String logTag = SipActiveCallService.class.getName();
    /**
     * Last display name received, reused when setMicrophoneMuted redraws the notification; null
     * until a lookup succeeds.
     */
    String callersName;
    @Inject
    private NotificationService notificationService;
    @Inject
    private DisplayNameService displayNameService;
    /**
     * One binder for the service's lifetime, returned by every onBind.
     */
    private final IBinder binder = new SipServiceBinder(this);
    private PowerManager.WakeLock wakeLock;


    /**
     * Replaced without ending the session it held before.
     */
    protected T currentCallSession;

    private ProximityScreenController proximityListener;

    private void showCallNotification(String displayName) {
        // A call not yet connected reports 0, so the notification timer starts from now on the
        // same boot-based clock.
        long connectionTime = currentCallSession.getCallConnectionStartTime();
        if (connectionTime <= 0) {
            connectionTime = SystemClock.elapsedRealtime();
        }
        Notification notification = notificationService.getUpdatedCallNotification(currentCallSession.getRemoteSipId(), currentCallSession.getCallMode(),
                currentCallSession.isMicrophoneMuted(), connectionTime, displayName
        );
        // same id as the call notification posted by the notification service
        startForeground(19833901, notification);
    }

    /**
     * Sends ACTION_FULL_QUIT to the injected service class, and onStartCommand handles it by
     * releasing the locks and stopping the service.
     */
    public static void sendFullQuit(Context context) {
        Intent i = new Intent(context, SipInjectionModule.getPjsipActiveCallServiceClass());
        i.setAction("ACTION_FULL_QUIT");
        context.startService(i);
    }

    public static void bindCallService(Context context, ServiceConnection connection) {
        context.bindService(new Intent(context, SipInjectionModule.getPjsipActiveCallServiceClass()), connection, Context.BIND_AUTO_CREATE);
    }

    public static void startCallService(Context context) {
        Intent i = new Intent(context, SipInjectionModule.getPjsipActiveCallServiceClass());
        context.startService(i);
    }

    public static String getLogTag() {
        return logTag;
    }

    public final void hangupCurrentCall() {
        AppLog.debug(logTag, "InviteReceiver hangupCurrentCall " + currentCallSession);
        // With no session, only the locks and the foreground state are dropped.
        if (currentCallSession != null) {
            currentCallSession.endCall();
        }
        releaseCallLocks();
        stopForeground(true);
    }

    public final void startSession(final T callSession, boolean isVideoEnabled) {
        // Stored before acquireWakeLock, which reads the remote id from it and would fail on a
        // null session.
        this.currentCallSession = callSession;
        this.currentCallSession.setVideoSendingEnabled(isVideoEnabled);

        acquireWakeLock();
        // Placing runs on a separate thread; this method returns once that thread has started.
        Thread placingThread = new CallPlacingThread(this, callSession);
        placingThread.start();
    }

    public final void setMicrophoneMuted(boolean enabled) {
        if (currentCallSession != null) {
            currentCallSession.muteMicrophone(enabled);
            AppLog.debug(logTag, "currentCallSession.getCallConnectionStartTime() = " + currentCallSession.getCallConnectionStartTime());
            showCallNotification(callersName);
        } else {
            // Throwing and catching at once gives the log entry a stack trace showing which caller
            // muted with no session.
            try {
                throw new RuntimeException();
            } catch (RuntimeException e) {
                AppLog.error(logTag, "avsession is null", e);
            }
        }
    }

    protected void makeOutgoingCall(T callSession) {
        AppLog.debug(logTag, "makeOutgoingCall currentCallSession = " + currentCallSession);
        // Unlike startSession, this leaves the video flag as the session already had it.
        currentCallSession = callSession;
        acquireWakeLock();
        Thread placingThread = new CallPlacingThread(this, callSession);
        placingThread.start();
    }

    public final boolean answerIncomingCall(T callSession) {
        this.currentCallSession = callSession;
        // A null session returns false with no wake lock taken, though currentCallSession has
        // already been set to null.
        if (currentCallSession != null) {
            acquireWakeLock();
            AppLog.debug(logTag, "answerIncomingCall isVideoEnabledInCall() = " + currentCallSession.isVideoSendingEnabled());
            return currentCallSession.acceptCall();

        } else {
            return false;
        }
    }

    public final void acquireWakeLock() {
        PowerManager powerManager = (PowerManager)
                getSystemService(Context.POWER_SERVICE);
        // A held lock is released before it is replaced, so repeated calls keep at most one lock
        // held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired and keeps it
        // lit.
        wakeLock = powerManager.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK,
                "FULL WAKE LOCK");
        wakeLock.acquire();
        // This lock object marks the request: the callbacks below act only while wakeLock is still
        // this object, so a reply that arrives after a newer acquire, or after a release that
        // nulls the field, is dropped.
        final PowerManager.WakeLock callWakeLock = wakeLock;


        displayNameService.getDisplayNameFallbackToRest(currentCallSession.getRemoteSipId(), new ResponseListener() {
            @Override
            public void onError(Exception exception) {
                if (wakeLock == callWakeLock) {
                    // A failed lookup shows the loading text in place of a name.
                    showCallNotification(getResources().getString(R.string.loading));
                }
            }

            @Override
            public void onResult(String displayName) {
                AppLog.debug(getLogTag(), "onDisplayNameReceived currentCallSession.getCallConnectionStartTime() = " + currentCallSession.getCallConnectionStartTime());
                if (wakeLock == callWakeLock) {
                    callersName = displayName;
                    showCallNotification(displayName);
                }
            }
        });
    }

    public final void initWithCall(T callSession) {
        if (callSession != null && callSession.getCallMode() != null) {
            AppLog.debug(logTag, "initWithActivity currentCommunicationSession.getCallMode() = " + callSession.getCallMode().toString());
            // The default branch covers INCOMING and CONFERENCE_INCOMING, which are only stored
            // here, not answered.
            switch (callSession.getCallMode()) {
                default:
                    currentCallSession = callSession;
                    break;
                case OUTGOING:
                case CONFERENCE_OUTGOING:
                    // A call already placed (the screen came back to it after a second call) is
                    // taken up again, not dialled a second time.
                    if (callSession.isCallActive()) {
                        currentCallSession = callSession;
                    } else {
                        makeOutgoingCall(callSession);
                    }
                    break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug(logTag, "onDestroy");
        // Cleans up as hangupCurrentCall does, but without ending the call session.
        releaseCallLocks();
        stopForeground(true);
    }

    /**
     * Both fields are cleared so the next acquire starts fresh and pending display-name callbacks
     * see a different lock and do nothing.
     */
    private void releaseCallLocks() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
        if (proximityListener != null) {
            proximityListener.unRegister();
            proximityListener = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // A full quit releases the wake lock and proximity listener, drops the foreground
            // state and stops the service without calling hangupCurrentCall.
            if (action != null && action.equals("ACTION_FULL_QUIT")) {
                releaseCallLocks();
                stopForeground(true);
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
