/*
 * Runs the screen for one SIP call, chosen by the remote SIP id in the intent, and swaps the
 * fragment shown as the call rings, connects, is held or ends. onCreate looks up the session in
 * the injected registry, binds the active-call service and registers a receiver for connect, end
 * and microphone broadcasts, which drive onCallConnected, endCall and mute toggling. A second call
 * restarts the activity with the first call's id in EXTRA_PREVIOUS_CALL_REMOTE_SIP_ID. Ending it
 * unholds the first call and restarts again with CATEGORY_PREVIOUS_CALL. The session, previous
 * session, event id and previous-call id are each cached in fields on first successful read.
 */
package com.lorrevex.aisteps.ui.communication.call.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.sip.api.communication.call.CallMode;
import com.lorrevex.aisteps.sip.api.communication.call.CallSession;
import com.lorrevex.aisteps.sip.api.communication.call.SipActiveCallService;
import com.lorrevex.aisteps.sip.conference.ConferenceService;
import com.lorrevex.aisteps.ui.activity.PaymentActivity;
import com.lorrevex.aisteps.ui.communication.AbstractCommunicationActivity;
import com.lorrevex.aisteps.ui.communication.call.fragment.ActiveProEventConferenceCallFragment;
import com.lorrevex.aisteps.ui.communication.chat.fragment.AbstractChatFragment;

import unnamed.ActiveCall;
import unnamed.ActiveCallFragment;
import unnamed.ActiveConferenceCallFragment;
import unnamed.AbstractCallFragment;
import unnamed.AppLog;
import unnamed.CallEndedFragment;
import unnamed.CallSessionRegistry;
import unnamed.CommunicationFragment;
import unnamed.ConferenceCallFragment;
import unnamed.HoldCallFragment;
import unnamed.InCallFragment;
import unnamed.RemoteDisplayNameView;
import unnamed.SimpleCallFragment;
import unnamed.SipServiceBinder;
import unnamed.ToggleHoldCallFragment;

/**
 * Also serves as a RemoteDisplayNameView, passing name updates on to whichever fragment is
 * current.
 */
public class CallingActivity extends AbstractCommunicationActivity<CallSession> implements RemoteDisplayNameView {
    /**
     * Registry that maps a remote SIP id to its ActiveCall; both the current and the held first
     * call are fetched from it.
     */
    @Inject
    private CallSessionRegistry callSessionContainer;

    /**
     * Cached EXTRA_PREVIOUS_CALL_REMOTE_SIP_ID; a non-empty value means this screen shows a second
     * call while the first one is held.
     */
    private String previousCallRemoteSipId;

    /**
     * Cached EXTRA_EVENT_ID; while it stays null, hasEventId reads the intent again on every call.
     */
    private String eventId;

    /**
     * Session of the held first call, loaded lazily by getPreviousCallSession.
     */
    private ActiveCall previousCallSession;

    /**
     * Created and registered once in onCreate; the null check there stops a second registration.
     */
    private CallingActivityReceiver callingReceiver;

    /**
     * Cache for the current call's session, filled by isSipIdNumeric.
     */
    private ActiveCall currentCallSession;
    /**
     * Set true by onCallConnected and cleared when endCall hangs up; getCallingFragment uses it to
     * prefer an in-call fragment over a ringing one.
     */
    private boolean isConnectedFlag;
    /**
     * Fragment currently shown in android.R.id.content; this can be the call screen or the chat
     * fragment.
     */
    CommunicationFragment currentFragment;
    /**
     * Last call-screen fragment chosen by getCallingFragment; kept so that going back from chat
     * shows the same instance, and used by the receiver for mute toggling.
     */
    protected AbstractCallFragment callingFragment;

    /**
     * Set in onServiceConnected from the binder; endCall uses it to hang up.
     */
    public SipActiveCallService sipCallService;


    /**
     * Passed to bindCallService in onCreate and to unbindService when the activity finishes or
     * hangs up.
     */
    private final ServiceConnection sipServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            // Things to be done, when connected to the service
            final SipServiceBinder ourservice = (SipServiceBinder) service;

            CallingActivity.this.sipCallService = ourservice.sipService;
            AppLog.d(TAG3, "Video: " + shouldEnableVideo());

            // Hands the service the current ActiveCall; isSipIdNumeric returns the cached session
            // object.
            CallingActivity.this.sipCallService.initWithCall(CallingActivity.this.isSipIdNumeric());

            // When the activity returns to a first, non-conference call after a second call ended,
            // the service is asked to take a wake lock again.
            if (isPreviousCallIntent() && !ConferenceService.isConferenceId(CallingActivity.this.getRemoteSipId())) {
                CallingActivity.this.sipCallService.acquireWakeLock();

            }

            AppLog.d(TAG3, "onServiceConnected sipCallService = " + CallingActivity.this.sipCallService);
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            // Things to be done, when disconnected from the service
            AppLog.d(TAG3, "onServiceDisconnected sipCallService = " + CallingActivity.this.sipCallService);
        }

    };

    /**
     * True when the intent carries CATEGORY_PREVIOUS_CALL, which endCall adds before restarting
     * onto the first call.
     */
    final boolean isPreviousCallIntent() {
        final Intent intent = getIntent();

        return intent != null && intent.hasCategory("CATEGORY_PREVIOUS_CALL");
    }

    /**
     * unbindService throws when the connection is no longer bound, and finish, hangUp and
     * handleEndCallStatus each unbind; the catch makes repeated calls harmless.
     */
    private void unbindSipCallService() {
        try {
            unbindService(sipServiceConnection);
        } catch (final Exception e) {
            AppLog.log(TAG3, "unbindSipCallService");
        }
    }

    private void handleEndCallStatus(final int statusCode) {
        // 402 is the SIP Payment Required status. The call is unbound and its notification
        // cleared, then a dialog offers a top-up; any other code simply finishes.
        if (statusCode == 402) {
            unbindSipCallService();
            notificationService.cancelCallNotification();
            new AlertDialog.Builder(CallingActivity.this)
                    .setTitle(R.string.alert_no_credit_title)
                    .setMessage(R.string.alert_no_credit)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Both buttons call dialog.cancel(), and so does pressing back, so every
                        // way out reaches this listener and finishes the activity; Top up starts
                        // PaymentActivity right after cancelling.
                        @Override
                        public void onCancel(final DialogInterface dialogInterface) {
                            CallingActivity.this.finish();
                        }
                    })
                    .setPositiveButton(R.string.top_up, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.cancel();
                            final Intent intent1 = new Intent(CallingActivity.this, PaymentActivity.class);
                            CallingActivity.this.startActivity(intent1);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.cancel();
                        }
                    }).show();
        } else {
            finish();
        }
    }

    /**
     * Lazily reads EXTRA_EVENT_ID; a present event id marks the call as a pro-event call, which
     * changes the fragment choice, chat source and end-call behaviour.
     */
    private boolean hasEventId() {

        if (eventId == null) {
            final Intent intent = getIntent();
            eventId = intent.getStringExtra("EXTRA_EVENT_ID");
        }

        return eventId != null;

    }

    /**
     * Picks the call-screen fragment in priority order. Once connected, a cached fragment that is
     * not an InCallFragment is replaced by an active-call one. Failing that, a cached fragment is
     * reused; before connection, the call mode picks a ringing screen. Example: an INCOMING call
     * before connect yields SimpleCallFragment; after ACTION_CALL_CONNECTED sets isConnectedFlag,
     * the next call replaces it with ActiveCallFragment for a non-conference id.
     */
    private CommunicationFragment getCallingFragment() {

        AbstractCallFragment fragment = null;
        if(isConnectedFlag && !(callingFragment instanceof InCallFragment)){
            callingFragment = createCallingFragment();
            fragment = callingFragment;
        }else if (callingFragment != null) {
            fragment = callingFragment;
        }else if(isConnectedFlag){
            callingFragment = createCallingFragment();
            fragment = callingFragment;
        } else if(getCallMode()!=null){
            switch (getCallMode()) {
                case CONFERENCE_INCOMING:
                    callingFragment = new ConferenceCallFragment();
                    fragment = callingFragment;
                    break;
                case INCOMING:
                    callingFragment = new SimpleCallFragment();
                    fragment = callingFragment;
                    break;
                case OUTGOING:
                case CONFERENCE_OUTGOING:
                    AppLog.log(TAG3,"getCallingFragment OUTGOING or CONFERENCE_OUTGOING");
                    callingFragment = new CallEndedFragment();
                    fragment = callingFragment;
                    break;
            }
        } else {
            callingFragment = createCallingFragment();
            fragment = callingFragment;
        }

        return fragment;
    }

    /**
     * Conference ids get a conference fragment, the pro-event variant when an event id is present;
     * any other id gets ActiveCallFragment. Example: a conference id plus EXTRA_EVENT_ID gives
     * ActiveProEventConferenceCallFragment.
     */
    private InCallFragment createCallingFragment() {
        return ConferenceService.isConferenceId(getRemoteSipId()) ?
                hasEventId() ? new ActiveProEventConferenceCallFragment() : new ActiveConferenceCallFragment() : new ActiveCallFragment();
    }

    /**
     * Runs from the receiver on ACTION_CALL_CONNECTED and from onCreate when returning to a
     * connected first call. Local hold shows the hold screen and remote hold the toggle screen;
     * otherwise the active-call screen is built. Each replacement is posted to a Handler, so it
     * commits after the current callback returns rather than inside it.
     */
    final void onCallConnected() {
        final ActiveCall currentCommunicationSession = isSipIdNumeric();

        isConnectedFlag = true;

        AppLog.log(TAG3, "onCallConnected currentCommunicationSession.isOnLocalHold() = " + currentCommunicationSession.isOnLocalHold());
        if (currentCommunicationSession.isOnLocalHold()) {
            currentFragment = new HoldCallFragment();
            new Handler().post( new Runnable() {
                @Override
                public void run() {
                    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, currentFragment).commit();
                }
            });
        } else if (currentCommunicationSession.isOnRemoteHold()) {
            currentFragment = new ToggleHoldCallFragment();
            new Handler().post( new Runnable() {
                @Override
                public void run() {
                    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, currentFragment).commit();
                }
            });
        } else {
            AppLog.log(TAG3, "changeToActiveCallUI callingFragment = " + callingFragment);
            isSipIdNumeric();
            currentFragment = createCallingFragment();

            // Only the pro-event fragment keeps its options menu; every other active-call screen
            // hides it.
            if (!(currentFragment instanceof ActiveProEventConferenceCallFragment))
                currentFragment.setHasOptionsMenu(false);

            new Handler().post( new Runnable() {
                @Override
                public void run() {
                    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, currentFragment).commit();
                }
            });
            // Video calls switch the speakerphone on; audio-only calls switch it off.
            if (shouldEnableVideo()) {
                currentCommunicationSession.setSpeakerphoneOn(true);
            } else {
                currentCommunicationSession.setSpeakerphoneOn(false);
            }
        }

    }

    /**
     * Takes one of three paths: a second call, a pro-event call, or any other call. Only the last
     * passes statusCode on to handleEndCallStatus, so the 402 no-credit dialog appears only for
     * ordinary calls.
     */
    public final void endCall(final int statusCode) {
        if (isSecondCall()) {
            AppLog.log(TAG3, "endSecondCall");
            try {
                sipCallService.hangupCurrentCall();
                final ActiveCall previousCall = getPreviousCallSession();
                // If the held first call is still connected, it is unheld and the activity
                // restarts on it. Its id becomes EXTRA_REMOTE_SIP_ID, the previous-call extra is
                // removed so isSecondCall turns false, and CATEGORY_PREVIOUS_CALL makes onCreate
                // show it as connected.
                if (previousCall != null && previousCall.isCallConnected()) {
                    previousCall.unhold();
                    Intent intent = getIntent();
                    if (intent == null) {
                        intent = new Intent();
                    }
                    intent.addCategory("CATEGORY_PREVIOUS_CALL");
                    intent.putExtra("EXTRA_REMOTE_SIP_ID", getPreviousCallRemoteSipId());
                    intent.removeExtra("EXTRA_PREVIOUS_CALL_REMOTE_SIP_ID");

                    restartActivity(intent);

                } else {
                    handleEndCallStatus(0);
                }
            } catch (final Exception e) {
                AppLog.log(TAG3, "InviteReceiver finishing callingActivity");
            }
        } else if (hasEventId()) {

            AppLog.log(TAG3, "endCallWithStatusCode");
            try {
                isConnectedFlag = false;
                sipCallService.hangupCurrentCall();
                notificationService.cancelCallNotification();
                if (currentFragment != null && currentFragment instanceof ActiveProEventConferenceCallFragment) {
                    final ActiveProEventConferenceCallFragment fragment = (ActiveProEventConferenceCallFragment) currentFragment;
                    fragment.setupViews();
                }
            } catch (final Exception e) {
                AppLog.logException(TAG3, "endCallWithStatusCode isProEventCall", e);
            }
        } else {
            AppLog.log(TAG3, "endCallWithStatusCode");
            try {
                isConnectedFlag = false;
                sipCallService.hangupCurrentCall();
                handleEndCallStatus(statusCode);
            } catch (final Exception e) {
                AppLog.log(TAG3, "endCallWithStatusCode InviteReceiver finishing callingActivity");
            }
        }
    }

    /**
     * The base class keeps the name, and the current fragment, if any, shows it too.
     */
    @Override
    public final void setRemoteDisplayName(final String remoteDisplayName) {

        super.setRemoteDisplayName(remoteDisplayName);

        if (currentFragment != null) {
            currentFragment.setRemoteDisplayName(remoteDisplayName);
        }
    }

    /**
     * Builds the call fragment only once; later calls return whatever is current, which may be the
     * chat fragment.
     */
    @Override
    public final Fragment createFragment() {

        if (currentFragment == null) {
            currentFragment = getCallingFragment();
        }

        return currentFragment;
    }

    /**
     * For a pro-event conference the chat lives inside ActiveProEventConferenceCallFragment and is
     * taken from it; if another fragment type is current, the result is null. Every other call
     * uses the base class's chat fragment.
     */
    @Override
    public final AbstractChatFragment getChatFragment() {

        AbstractChatFragment fragment = null;

        if (ConferenceService.isConferenceId(getRemoteSipId()) && hasEventId()) {
            if (currentFragment instanceof ActiveProEventConferenceCallFragment) {
                final ActiveProEventConferenceCallFragment conferenceFragment = (ActiveProEventConferenceCallFragment) currentFragment;
                AppLog.log(ActiveProEventConferenceCallFragment.TAG5,"getChatFragment conferenceFragment = " + conferenceFragment.conferenceFragment);
                AppLog.logValue(ActiveProEventConferenceCallFragment.TAG5, "getChatFragment");
                fragment = conferenceFragment.conferenceFragment;
            }


        } else {

            fragment = super.getChatFragment();
        }

        return fragment;
    }

    /**
     * Each finish unbinds the service and clears the call notification before the activity closes.
     */
    @Override
    public void finish() {
        AppLog.log(TAG3, "finish unbindSipCallService");
        unbindSipCallService();
        notificationService.cancelCallNotification();
        super.finish();
    }

    /**
     * Returns the current call's ActiveCall, looked up in the registry by getRemoteSipId and
     * cached. A null id, or a lookup that returns null, leaves the cache empty, so the next call
     * tries again.
     */
    public final ActiveCall isSipIdNumeric() {
        ActiveCall result = null;

        if (currentCallSession == null) {
            final String remoteSipId = getRemoteSipId();

            if (remoteSipId != null) {
                currentCallSession = callSessionContainer
                        .getSession(remoteSipId);

                result = currentCallSession;
            }
        } else {
            result = currentCallSession;
        }

        return result;
    }

    /**
     * Same lazy lookup as isSipIdNumeric, keyed by the previous-call id; null whenever this is not
     * a second call.
     */
    public final ActiveCall getPreviousCallSession() {

        ActiveCall result = null;

        if (previousCallSession == null) {
            final String remoteSipId = getPreviousCallRemoteSipId();

            if (remoteSipId != null) {
                previousCallSession = callSessionContainer
                        .getSession(remoteSipId);

                result = previousCallSession;
            }
        } else {
            result = previousCallSession;
        }
        return result;
    }

    /**
     * Cached on the first non-null read; while the extra is absent, the intent is read again each
     * time.
     */
    public final String getPreviousCallRemoteSipId() {

        final Intent intent = getIntent();

        if (intent != null && previousCallRemoteSipId == null) {
            previousCallRemoteSipId = intent
                    .getStringExtra("EXTRA_PREVIOUS_CALL_REMOTE_SIP_ID");
        }

        return previousCallRemoteSipId;
    }

    /**
     * Shows the action bar and the chat. When chat is already added, the old fragment is hidden
     * rather than removed, so onBackPressed can show it again. Otherwise chat is added on top with
     * its class name as tag, and the old fragment is not hidden.
     */
    public final void switchToChatFragment() {

        getActionBar().show();

        final CommunicationFragment old = currentFragment;
        currentFragment = getChatFragment();
        currentFragment.setHasOptionsMenu(true);
        if (currentFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().hide(old)
                    .show(currentFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, currentFragment,
                            currentFragment.getClass().getName()).commit();
        }
    }

    /**
     * Null when no session is found for the current id.
     */
    public final CallMode getCallMode() {
        final ActiveCall currentCommunicationSession = isSipIdNumeric();

        return currentCommunicationSession != null ? currentCommunicationSession
                .getCallMode() : null;
    }

    /**
     * False when no session exists; otherwise it follows whether the session sends video.
     */
    public final boolean shouldEnableVideo() {
        final ActiveCall currentCommunicationSession = isSipIdNumeric();

        return currentCommunicationSession != null ? currentCommunicationSession
                .isVideoSendingEnabled() : false;
    }

    /**
     * From chat, back hides the action bar and shows the call screen again. Otherwise, unless the
     * call is ringing in (INCOMING or CONFERENCE_INCOMING), the task moves to the background and
     * the call carries on. On an incoming ringing screen back does nothing.
     */
    @Override
    public void onBackPressed() {

        hideKeyboard();

        if (currentFragment instanceof AbstractChatFragment) {
            // if chat fragment
            getActionBar().hide();

            final CommunicationFragment old = currentFragment;
            currentFragment = getCallingFragment();
            currentFragment.setHasOptionsMenu(false);
            getSupportFragmentManager().beginTransaction().hide(old)
                    .show(currentFragment).commit();
            AppLog.log(TAG3, "openCall()");

        } else if (getCallMode() != CallMode.INCOMING && getCallMode()!=CallMode.CONFERENCE_INCOMING) {
            // If not an incoming call, move task to back
            moveTaskToBack(true);
            AppLog.log(TAG3, "moveTaskToBack");
        }
    }

    /**
     * Click handler for the end-call button; the view argument is not used.
     */
    public void onClickEndCall(final View view) {
        hangUp();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // Window features must be requested before content is set, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);

        // Both lookups cache their results in fields for the rest of the activity's life.
        final String secondCall = getPreviousCallRemoteSipId();
        final ActiveCall currentCommunicationSession = isSipIdNumeric();

        AppLog.log(TAG3, "secondCall onCreate callSessionContainer secondCall previousCallRemoteSipId = " + secondCall + " currentCallSession = " + currentCommunicationSession);
        // something went wrong
        if (currentCommunicationSession == null) {
            // No session for this id: finish at once, and code 0 means no dialog.
            handleEndCallStatus(0);
        } else {
            // Back to the first call after a second one ended, whichever way the first was placed.
            if (isPreviousCallIntent() && !ConferenceService.isConferenceId(getRemoteSipId())) {
                AppLog.log(TAG3, "secondCall currentCallSession.isCallConnected() = " + currentCommunicationSession.isCallConnected() + " sip = " + currentCommunicationSession.getRemoteSipId());
                // If the first call dropped while the second one was active, there is nothing to
                // return to, so the activity finishes.
                if (currentCommunicationSession.isCallConnected()) {
                    onCallConnected();
                } else {
                    handleEndCallStatus(0);
                }

            }
            AppLog.log(TAG3, "onCreate callSessionContainer secondCall previousCallRemoteSipId = " + secondCall);
            // Keeps the screen on for as long as the call window is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            getActionBar().hide();

            // Binding triggers onServiceConnected, which initialises the service with this
            // session; finish releases the binding.
            SipActiveCallService.bindCallService(this, sipServiceConnection);
            if (callingReceiver == null) {
                callingReceiver = new CallingActivityReceiver();
                final IntentFilter filter = new IntentFilter();
                // These broadcasts are handled by CallingActivityReceiver below.
                filter.addAction("ACTION_END_CALL");
                filter.addAction("ACTION_SWITCH_MICROPHONE");
                filter.addAction("ACTION_CALL_CONNECTED");
                registerReceiver(callingReceiver, filter);
            }

            // Pro-event calls show the event-details title.
            if (hasEventId())
                setTitle(R.string.title_activity_contact_event_details);
        }


    }

    /**
     * unregisterReceiver throws when the receiver was never registered, as when onCreate found no
     * session; the catch ignores that.
     */
    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(callingReceiver);
        } catch (final Exception e) {
            // already unregistered do nothing
        }
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.FragmentActivity#onNewIntent(android.content.
     * Intent)
     */
    @Override
    public void onNewIntent(final Intent intent) {

        AppLog.log(TAG3, "callSessionContainer onNewIntent intent = " + intent);
        if (intent != null) {
            // A CATEGORY_NEW_CALL intent means a new call arrives while this one runs. The current
            // id is stored as the previous-call id and the activity restarts for the new call,
            // which makes isSecondCall true. Other intents go to the base class.
            boolean isSecondCall = false;

            if (intent != null && intent.hasCategory("CATEGORY_NEW_CALL")) {
                isSecondCall = true;
            }

            if (isSecondCall) {
                intent.removeCategory("CATEGORY_NEW_CALL");
                intent.putExtra("EXTRA_PREVIOUS_CALL_REMOTE_SIP_ID", getRemoteSipId());

                restartActivity(intent);
            } else {
                super.onNewIntent(intent);
            }
        }

    }

    @Override
    public void onPause() {
        AppLog.logValue(TAG3, "onPause");
        // Asks listeners to refresh the recent-calls list each time the call screen leaves the
        // foreground.
        sendBroadcast(new Intent("ACTION_REFRESH_RECENT_CALLS"));
        super.onPause();
    }

    /**
     * Hangs up through endCall with code 0, then unbinds and finishes. This finishes even a
     * pro-event call, where endCall alone keeps the screen open.
     */
    public final void hangUp() {
        endCall(0);
        unbindSipCallService();
        handleEndCallStatus(0);
    }

    /**
     * A second call is any screen whose intent carries a non-empty previous-call id.
     */
    public final boolean isSecondCall() {
        return !TextUtils.isEmpty(getPreviousCallRemoteSipId());
    }

    /**
     * Log tag shared by the activity, its service connection and its fragments' log lines.
     */
    static final String TAG3 = CallingActivity.class.getName();

    /**
     * Inner receiver tied to this activity instance; broadcasts are ignored while no session can
     * be found for the current id.
     */
    public class CallingActivityReceiver extends BroadcastReceiver {

        private final String TAG = CallingActivityReceiver.class.getName();

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final ActiveCall currentCallSession = CallingActivity.this.isSipIdNumeric();
            if (currentCallSession != null) {
                final String action = intent.getAction();

                AppLog.log(TAG, "onReceive setSpeakerphoneOn shouldEnableVideo() = " + CallingActivity.this.shouldEnableVideo() + " action = " + action + " getCurrentCommunicationSession() = " + CallingActivity.this.isSipIdNumeric());
                if ("ACTION_CALL_CONNECTED".equals(action)) {
                    CallingActivity.this.onCallConnected();
                } else if ("ACTION_END_CALL".equals(action)) {
                    final String remoteSipId = intent
                            .getStringExtra("EXTRA_REMOTE_SIP_ID");

                    // ACTION_END_CALL for this screen's id ends it with the broadcast status code,
                    // or 0 when the extra is absent. For the held first call's id, the activity
                    // keeps running and only the second-call header is hidden.
                    if (CallingActivity.this.getRemoteSipId()
                            .equals(remoteSipId)) {
                        CallingActivity.this.endCall(intent
                                .getIntExtra("EXTRA_STATUS_CODE", 0));

                    } else if (remoteSipId != null && remoteSipId
                            .equals(CallingActivity.this.getPreviousCallRemoteSipId())) {

                        if (CallingActivity.this.currentFragment instanceof InCallFragment)
                            ((InCallFragment) CallingActivity.this.currentFragment)
                                    .hideSecondCallHeader();
                    }
                } else if ("ACTION_SWITCH_MICROPHONE".equals(action)
                        && callingFragment != null
                        && callingFragment instanceof InCallFragment) {
                    // Mute goes through callingFragment rather than currentFragment, so it still
                    // works while chat is shown, as long as the call screen is an InCallFragment.
                    final InCallFragment inCallFr = (InCallFragment) callingFragment;
                    inCallFr.toggleMute();
                }
            }
        }
    }

    /**
     * The pro event's control drawer is about to open or close: the soft keyboard of the embedded
     * chat is closed first so it does not cover the drawer.
     */
    public final void toggleConferenceControls() {
        hideKeyboard();
    }

    /**
     * Answering a second call puts the first call on hold; when there is no previous call, nothing
     * happens.
     */
    public final void onCallAnswered() {
        if (isSecondCall()) {
            final ActiveCall previousCall = getPreviousCallSession();

            if (previousCall != null) {
                AppLog.log(TAG3, "onCallAnswered unHolding previous call");
                previousCall.hold();
            }

        }
    }
}
