/*
 * Reflects SIP registration state in the app. handleReceive maps each registration or
 * unregistration action to a status notification, a navigation drawer update and a finished
 * broadcast. A successful registration also requests rooms through ConferenceService and starts a
 * task that sends queued undelivered messages. The registration-finished and
 * unregistration-finished broadcasts go out on failure as well as success, so their listeners hear
 * about both outcomes. Status notifications are shown only while the user is logged in, except
 * that a successful registration always posts the online one.
 */
package com.lorrevex.aisteps.sip.api.receiver;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.notification.NotificationService;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.sip.conference.ConferenceService;
import com.lorrevex.aisteps.ui.NavigationDrawerFragment;
import com.lorrevex.aisteps.user.UserService;

import roboguice.receiver.RoboBroadcastReceiver;

import unnamed.AbstractMessageSender;
import unnamed.AppLog;
import unnamed.BaseContextHolder;
import unnamed.UndeliveredQueueProcessor;

/**
 * Global registration receiver
 */
public class AistepsSipRegistrationReceiver extends RoboBroadcastReceiver {
    private static final String TAG = AistepsSipRegistrationReceiver.class.getName();
    @Inject
    private NotificationService notificationService;
    @Inject
    private UserService userService;
    @Inject
    private ApplicationPreferences applicationPreferences;
    @Inject
    private AbstractMessageSender undeliveredQueue;
    @Inject
    private Context context;
    @Inject
    private ConferenceService conferenceService;

    public AistepsSipRegistrationReceiver() {
    }

    /**
     * Called after registration success or failure, after unregistration failure, and after an
     * unregistration for the current SIP id; never called for the in-progress actions.
     */
    private static void broadcastNavigationDrawerUpdate(final Context context) {
        context.sendBroadcast(new Intent(NavigationDrawerFragment.ENABLE_SWITCHER_ACTION));
    }

    @Override
    protected void handleReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        // In-progress actions only show the connecting notification, and only for a logged-in
        // user; they send no broadcasts.
        if ("ACTION_REGISTERING".equals(action)) {
            if (userService.isLoggedIn()) {
                notificationService.showConnectingNotification(this.context);
            }
        } else if ("ACTION_REGISTERED".equals(action)) {

            AppLog.debug(TAG, "handleReceive SHOULD_NOT_HAPPEN ");
            final String remoteSipId = intent.getStringExtra("EXTRA_REMOTE_SIP_ID");
            AppLog.debug(TAG, "onRegistered userService = " + userService);
            if (userService != null) {
                String sipId = userService.getSipId();
                AppLog.debug(TAG, "SHOULD_NOT_HAPPEN onRegistered sipId = " + sipId);
            }
            // A registration event whose SIP id differs from the user's current one throws, so
            // none of the online handling below runs. When the user has no SIP id, any id is
            // accepted.
            if (userService.getSipId() != null && !userService.getSipId().equals(remoteSipId)) {
                AppLog.debug(TAG, "SHOULD_NOT_HAPPEN onRegistered for non active account,should not happen! " +
                        "remoteSipId from event = " + remoteSipId);
                throw new RuntimeException("SHOULD_NOT_HAPPEN onRegistered for non active account,should not happen! " +
                        "remoteSipId = " + remoteSipId);
            }
            // Replace the status notification with the online one
            notificationService.notificationManager.cancel(19833900);
            notificationService.notificationManager.notify(19833900,
                    notificationService.buildNotification(19833900, R.drawable.online_notification_icon)
                            .setOngoing(true)
                            .setContentTitle(this.context.getString(R.string.aisteps))
                            .setContentText(this.context.getString(R.string.online)).build());
            notificationService.sendDrawerBroadcast();
            AppLog.debug(TAG, "You are now registered :) processUndeliveredQueue");
            conferenceService.requestRooms();
            broadcastNavigationDrawerUpdate(this.context);
            this.context.sendBroadcast(new Intent("ACTION_REGISTRATION_FINISHED"));
            // Start sending queued messages unless a sender task already exists
            if (undeliveredQueue.undeliveredQueueRunnable == null) {
                undeliveredQueue.undeliveredQueueRunnable = new UndeliveredQueueProcessor(undeliveredQueue, (byte) 0);
                AppLog.debug(AbstractMessageSender.TAG, "processUndeliveredQueue undeliveredQueueRunnable = "
                        + undeliveredQueue.undeliveredQueueRunnable);
                undeliveredQueue.executor.submit(undeliveredQueue.undeliveredQueueRunnable);
            }
        } else if ("ACTION_REGISTRATION_FAILED".equals(action)) {
            // The fail cause is read only to be logged.
            final String failCause = intent.getStringExtra(BaseContextHolder.EXTRA_FAIL_CAUSE);
            broadcastNavigationDrawerUpdate(this.context);
            if (userService.isLoggedIn()) {
                notificationService.showOfflineNotification(this.context);
            }
            AppLog.debug(TAG, "Failed to register :( failCause = " + failCause);
            this.context.sendBroadcast(new Intent("ACTION_REGISTRATION_FINISHED"));
        } else if ("ACTION_UNREGISTERED".equals(action)) {
            final String remoteSipId = intent.getStringExtra("EXTRA_REMOTE_SIP_ID");
            AppLog.debug(TAG, "You are now unregistered :)");

            // Unregistration events for any SIP id other than the current user's are ignored
            // entirely, including the finished broadcast.
            if (userService.getSipId().equals(remoteSipId)) {

                AppLog.debug(TAG, "You are now unregistered :)");
                broadcastNavigationDrawerUpdate(this.context);

                // The offline notification replaces the status one only while the user is logged
                // in; the finished broadcast below is sent either way.
                if (userService.isLoggedIn()) {
                    notificationService.notificationManager.cancel(19833900);
                    notificationService.notificationManager.notify(19833900,
                            notificationService.buildNotification(19833900, R.drawable.offline_notification_icon)
                                    .setOngoing(true)
                                    .setContentTitle(this.context.getString(R.string.aisteps))
                                    .setContentText(this.context.getString(R.string.offline)).build());
                    notificationService.sendDrawerBroadcast();
                }
                this.context.sendBroadcast(new Intent("ACTION_UNREGISTRATION_FINISHED"));
            }
        } else if ("ACTION_UNREGISTERING".equals(action)) {
            if (userService.isLoggedIn()) {
                notificationService.showConnectingNotification(this.context);
            }
        } else if ("ACTION_UNREGISTRATION_FAILED".equals(action)) {
            // Same steps as a registration failure, but it ends with
            // ACTION_UNREGISTRATION_FINISHED.
            broadcastNavigationDrawerUpdate(this.context);
            if (userService.isLoggedIn()) {
                notificationService.showOfflineNotification(this.context);
            }
            AppLog.debug(TAG, "Failed to unregister :(");
            this.context.sendBroadcast(new Intent("ACTION_UNREGISTRATION_FINISHED"));
        }

    }
}
