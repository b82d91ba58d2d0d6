/*
 * Posts and clears the app's status-bar notifications: offline and connecting status, chat and
 * conference messages, conference invites, upload progress and the ongoing call. Every
 * notification starts from buildNotification, which makes sure the shared channel exists and sets
 * a default tap action. Each kind uses a fixed id, so a newer one replaces the older of the same
 * kind; offline and connecting share one id. Message notifications first pass through
 * notificationFilters and are dropped if any filter accepts them. Conference notifications wait
 * for a display-name lookup and are posted from its callback.
 */
package com.lorrevex.aisteps.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.DisplayNameService;
import com.lorrevex.aisteps.sip.api.communication.call.CallMode;
import com.lorrevex.aisteps.sip.conference.ConferenceService;
import com.lorrevex.aisteps.ui.NavigationDrawerFragment;
import com.lorrevex.aisteps.ui.activity.LoginActivity;
import com.lorrevex.aisteps.ui.communication.chat.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.CallSessionRegistry;
import unnamed.NodeFilter;
import unnamed.NotificationSource;
import unnamed.ResponseListener;

@Singleton
public class NotificationService {

    public final static String TAG = NotificationService.class.getCanonicalName();
    private NotificationCompat.Builder uploadNotificationBuilder;
    /**
     * Set true when a call notification is built and false when it is cancelled; it starts as
     * true.
     */
    boolean callNotificationActive = true;

    /**
     * Filters that can suppress chat and conference notifications; null entries are skipped.
     */
    public List<NodeFilter> notificationFilters = new ArrayList<NodeFilter>();

    /**
     * True if any non-null filter accepts the source, so an empty list filters nothing.
     */
    private boolean isFiltered(NotificationSource sessionPath) {
        for (NodeFilter filter : this.notificationFilters) {
            if (filter != null && filter.accept(sessionPath)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns a builder with the shared channel, the given small icon and a tap that opens
     * LoginActivity. uniqueId doubles as the PendingIntent request code, so each notification id
     * gets its own PendingIntent, and FLAG_CANCEL_CURRENT replaces any earlier one with that code.
     * Callers that set their own content intent override this default.
     */
    public NotificationCompat.Builder buildNotification(int uniqueId, int iconId) {
        Context context = this.context;
        // From Android 8 a notification shows only in a channel of the app's; this one serves all.
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on every build keeps a single channel.
            notificationManager.createNotificationChannel(new NotificationChannel(TAG, context.getString(R.string.aisteps), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, TAG).setSmallIcon(iconId);
        Intent intent = new Intent(this.context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, uniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);
        return builder;
    }

    public void sendDrawerBroadcast() {
        final Intent enableIntent = new Intent(NavigationDrawerFragment.ENABLE_LIST_ACTION);
        context.sendBroadcast(enableIntent);
    }

    /**
     * Shows an ongoing offline status under the id the connecting notification also uses, so each
     * replaces the other, then sends the drawer broadcast.
     */
    public void showOfflineNotification(Context context) {
        final int uniqueId = 19833900;
        final NotificationCompat.Builder builder = buildNotification(uniqueId,  R.drawable.offline_notification_icon).setOngoing(true).setContentTitle(context.getString(R.string.aisteps)).setContentText(context.getString(R.string.offline));
        Notification notification = builder.build();

        // Cancelling before notifying removes the current notification with this id, so the new
        // one is posted afresh rather than updated in place.
        notificationManager.cancel(uniqueId);
        notificationManager.notify(uniqueId, notification);
        sendDrawerBroadcast();
    }

    public void showNewChatMessage(final String fromSipId, final String messageBody) {
        // The sender id fills both id slots of the filter source, with the message body as its
        // third value.
        NotificationSource sessionPath = new NotificationSource(fromSipId, fromSipId, messageBody);

        if (isFiltered(sessionPath)) {
            return;
        }
        final String tickerText = context.getString(R.string.new_chat_message);
        final String contentTitle = tickerText;
        Intent intent = new Intent(context, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory("CATEGORY_DO_NOT_RESTART");
        intent.putExtra("EXTRA_REMOTE_SIP_ID", fromSipId);
        // Every chat message shares this id, so a new message replaces the one shown. Its
        // PendingIntent is rebuilt with the same request code, so a tap opens the latest sender's
        // chat.
        final int uniqueId = 19833896;
        PendingIntent contentIntent = PendingIntent.getActivity(context, uniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setContentIntent here overrides the LoginActivity tap set in buildNotification.
        NotificationCompat.Builder builder =
                buildNotification(uniqueId, R.drawable.message_notification_icon).setAutoCancel(true).setTicker(tickerText)
                        .setContentTitle(contentTitle).setContentText(messageBody).setDefaults(Notification.DEFAULT_SOUND)
                        .setContentIntent(contentIntent);
        notificationManager.notify(uniqueId, builder.build());


    }

    @Inject
    public NotificationManager notificationManager;

    /**
     * Builds the upload notification once and caches it. Later calls return the same builder, so
     * any setting one caller changes carries over to the next. The notification is returned
     * without being posted.
     */
    public NotificationCompat.Builder getUploadNotification() {
        if (uploadNotificationBuilder == null) {
            final int uniqueId = 19833903;

            final NotificationCompat.Builder builder = buildNotification(uniqueId, android.R.drawable.stat_sys_upload)
                    .setOnlyAlertOnce(
                            true /*do not show a notification every time the upload progress is changed */)
                    .setAutoCancel(
                            true
                                    /* remove notification when you tap it */)
                    .setTicker(context.getString(R.string.uploading_images))
                    .setContentText("Upload in progress").setContentTitle(
                            context.getString(R.string.aisteps));
            uploadNotificationBuilder = builder;
        }
        return uploadNotificationBuilder;
    }


    /**
     * Uses the same fixed id as the offline notification and is cancelled then reposted the same
     * way, but sends no drawer broadcast.
     */
    public void showConnectingNotification(Context context) {
        final NotificationCompat.Builder builder = buildNotification(19833900,
                R.drawable.connecting_notification_icon)
                .setOngoing(true).setContentTitle(context.getString(R.string.aisteps))
                .setContentText(context.getString(R.string.connecting));
        Notification notification = builder.build();

        notificationManager.cancel(19833900);
        notificationManager.notify(19833900, notification);
    }

    /**
     * Filters on the conference id, the sender's SIP user and the member name parsed from from.
     * The notification is posted only once the conference display-name lookup reports back.
     */
    public void showConferenceMessage(String conferenceSipId, final String from) {
        final String fromSip = ConferenceService.extractSipUser(from);
        final String conferenceScreenName = ConferenceService.parseMemberSipId(from);
        NotificationSource sessionPath = new NotificationSource(conferenceSipId, fromSip, conferenceScreenName);

        if (isFiltered(sessionPath)) {
            return;
        }

        final String tickerText = context.getString(R.string.new_conference_message);
        final String contentTitle = tickerText;
        final Intent intent = new Intent(context, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_REMOTE_SIP_ID", conferenceSipId);
        // All conference messages share this id, so the newest replaces the previous one.
        final int uniqueId = 19833898;
        // Used only if the lookup fails; it lacks the display-name extra.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, uniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        displayNameService.getDisplayNameFallbackToRest(conferenceSipId, new ResponseListener() {
            @Override
            public void onResult(String result) {
                intent.putExtra("EXTRA_REMOTE_DISPLAY_NAME", result);
                // Rebuilt after the display name is added so that the tap carries it; the same
                // request code replaces the earlier PendingIntent.
                final PendingIntent resultIntent = PendingIntent.getActivity(context, uniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // For example, a room named Team and a member alice give "Team: alice".
                final String notificationMessage = String.format("%s: %s", result,
                        conferenceScreenName);
                final NotificationCompat.Builder builder = buildNotification(uniqueId,
                        R.drawable.message_notification_icon).setAutoCancel(true).setTicker(tickerText)
                        .setContentTitle(contentTitle).setContentText(notificationMessage)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentIntent(resultIntent);
                notificationManager.notify(uniqueId, builder.build());
            }

            @Override
            public void onError(Exception ex) {
                // Without a name the text starts with Unknown, for example "Unknown: alice".
                String notificationMessage = String.format("%s: %s", "Unknown", conferenceScreenName);
                final NotificationCompat.Builder builder = buildNotification(uniqueId,
                        R.drawable.message_notification_icon).setAutoCancel(true).setTicker(tickerText)
                        .setContentTitle(contentTitle).setContentText(notificationMessage)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentIntent(contentIntent);
                notificationManager.notify(uniqueId, builder.build());
                AppLog.error(TAG, "displayNameService", ex);
            }
        });

    }

    /**
     * Tells the user they were invited to a conference room (id 19833894). A tap opens the room's
     * chat; the title is the room's display name once the lookup ends, else its SIP id.
     */
    public void showInvitedToConferenceNotification(final String conferenceSipId) {
        final int uniqueId = 19833894;
        final Intent intent = new Intent(context, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_REMOTE_SIP_ID", conferenceSipId);
        final String tickerText = context.getString(R.string.new_conference_message);
        displayNameService.getDisplayNameFallbackToRest(conferenceSipId, new ResponseListener() {
            @Override
            public void onResult(String result) {
                // A null name falls back to the conference SIP id.
                notifyInvite(result != null ? result : conferenceSipId);
            }

            @Override
            public void onError(Exception ex) {
                AppLog.error(TAG, "displayNameService", ex);
                notifyInvite(conferenceSipId);
            }

            // Shared by both outcomes: stores the title as the display-name extra and posts the
            // invite with the title as heading and the ticker text as body.
            private void notifyInvite(String title) {
                intent.putExtra("EXTRA_REMOTE_DISPLAY_NAME", title);
                final PendingIntent contentIntent = PendingIntent.getActivity(context, uniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                final NotificationCompat.Builder builder = buildNotification(uniqueId,
                        R.drawable.message_notification_icon).setAutoCancel(true).setTicker(tickerText)
                        .setContentTitle(title).setContentText(tickerText)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentIntent(contentIntent);
                notificationManager.notify(uniqueId, builder.build());
            }
        });
    }

    /**
     * The ongoing call notification (id 19833901): the other party's name, incoming or outgoing, a
     * mute icon while the microphone is off, and a chronometer counting from base (elapsedRealtime).
     */
    public Notification getUpdatedCallNotification(String remoteSipId, CallMode callMode, boolean muted, long base, String displayName) {
        callNotificationActive = true;
        // Both plain and conference incoming modes count as incoming; every other mode shows the
        // outgoing text.
        boolean incoming = callMode == CallMode.INCOMING || callMode == CallMode.CONFERENCE_INCOMING;
        // The notification is only built, not posted. cancelCallNotification removes id 19833901,
        // so the notification must be posted under that id to be cleared there.
        return buildNotification(19833901, muted ? android.R.drawable.stat_notify_call_mute : android.R.drawable.stat_sys_phone_call)
                .setOngoing(true)
                .setContentTitle(displayName != null ? displayName : remoteSipId)
                .setContentText(context.getString(incoming ? R.string.incoming_call : R.string.outgoing_call))
                .setWhen(System.currentTimeMillis() - (SystemClock.elapsedRealtime() - base))
                .setUsesChronometer(true)
                .build();
    }

    public void cancelCallNotification() {
        // A failing cancel is logged and not thrown to the caller; the flag is cleared before the
        // cancel either way.
        try {
            callNotificationActive = false;
            notificationManager.cancel(19833901);
        } catch (Exception e) {
            AppLog.error(TAG, "cancelCallNotification", e);
        }
    }

    public void cancelAll() {
        // Does nothing if the manager has not been injected.
        if (notificationManager != null) {
            notificationManager.cancel(19833894);
            notificationManager.cancel(19833900);
            notificationManager.cancel(19833895);
            notificationManager.cancel(19833896);
            notificationManager.cancel(19833897);
            notificationManager.cancel(19833898);
            notificationManager.cancel(19833899);
            notificationManager.cancel(19833901);
            notificationManager.cancel(19833903);
        }
    }

    @Inject
    public Context context;
    @Inject public DisplayNameService displayNameService;

    public NotificationCompat.Builder notificationBuilder;
    @Inject
    private CallSessionRegistry chatNotifier;
}
