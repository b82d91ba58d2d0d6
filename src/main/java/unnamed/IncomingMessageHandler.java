/*
 * Handles text messages received over SIP. Conference messages are checked for errors and room
 * closure and otherwise saved and announced; one-to-one messages are saved and shown as a chat
 * notification. saveIncomingMessage stores through ChatMessageService and, only when it gets an id
 * back, notifies listeners and updates the recent chat event. onMessageReceived is synchronized,
 * so one handler processes one message at a time.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.inject.Inject;
import com.lorrevex.aisteps.chat.ChatMessageService;
import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.notification.NotificationService;
import com.lorrevex.aisteps.sip.conference.ConferenceService;

import java.sql.SQLException;
import java.util.Calendar;

import roboguice.RoboGuice;

public class IncomingMessageHandler {

    private static final String logTag = IncomingMessageHandler.class.getName();

    @Inject
    private ConferenceService conferenceService;
    @Inject
    private ChatMessageService chatMessageService;
    @Inject
    private NotificationService notificationService;

    public IncomingMessageHandler(Context context) {
        RoboGuice.injectMembers(context, this);
    }

    /**
     * Returns the saved id, or null when the sender is a system sip id, the save gives no id, or
     * the database throws SQLException.
     */
    private Long saveIncomingMessage(String remoteSipId, String messageText, String callId) {
        AppLog.debug(logTag, "saveIncomingMessageToDb " + messageText + " remoteSipId = " + remoteSipId);
        try {
            // Do not save incoming messages from these system recipients
            boolean isSystemSipID = remoteSipId.equalsIgnoreCase("conf_manager") ||
                    remoteSipId.equalsIgnoreCase("message-service");

            if (!isSystemSipID) {
                AppLog.debug(logTag, "saveIncomingMessage remoteSipId = " + remoteSipId + " callId = " + callId
                        + " message = " + messageText);
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setChatSipId(remoteSipId);
                // For a conference id, the owner and the text both come from ConferenceService
                // helpers applied to messageText; in one-to-one chat, the owner is remoteSipId and
                // the text is stored as received.
                if (ConferenceService.isConferenceId(remoteSipId)) {
                    chatMessage.setMessageOwnerSipId(ConferenceService.extractSipUser(messageText));
                    chatMessage.setText(ConferenceService.parseMemberSipId(messageText));
                } else {
                    chatMessage.setMessageOwnerSipId(remoteSipId);
                    chatMessage.setText(messageText);
                }
                chatMessage.setPending(false);
                chatMessage.setSipCallId(callId);
                // The stored date uses the server-adjusted clock, while the recent chat event
                // below uses the device clock from Calendar.
                chatMessage.setDate(chatMessageService.serverTimeService.getAdjustedCurrentDate());
                chatMessage.setIncoming(true);
                Long savedMessageId = chatMessageService.saveMessage(chatMessage);
                // Listeners and the recent chat entry are updated only after a save that returned
                // an id.
                if (savedMessageId != null) {
                    chatMessageService.notifyChatMessageAdded(remoteSipId, savedMessageId);
                    chatMessageService.createOrUpdateRecentChatEvent(remoteSipId, Calendar.getInstance().getTime(), true, callId);
                }
                return savedMessageId;
            } else {
                return null;
            }
        } catch (SQLException e) {
            AppLog.error(logTag, "saveIncomingMessageToDb message = " + messageText, e);
            return null;
        }
    }

    public final synchronized void onMessageReceived(String message, String remotePartySipId, String remoteSipIdDisplayName, String callId, Context context) {
        AppLog.debug(logTag, "message = " + message + " remotePartySipId = " + remotePartySipId + " remoteSipIdDisplayName = " + remoteSipIdDisplayName + " callId = " + callId);

        // In the conference branch, an #err message is only logged. A message containing the
        // room-destroyed text removes the conference and broadcasts ACTION_CLOSE_CONFERENCE with
        // its sip id. Anything else is saved and announced.
        if (ConferenceService.isConferenceId(remotePartySipId)) {
            //
            // Message received in a conference
            //
            if (!remotePartySipId.equals("conf_manager")) {
                //
                // Messages from the conference manager itself are ignored
                //
                if (message.startsWith("#err")) {
                    AppLog.debug(logTag, "We got an error from the Conference Parser =  " + message);
                } else {
                    if (message.contains("The room has been destroyed")) {
                        // The room-destroyed message itself is never saved or notified; the
                        // conference is removed before the close broadcast goes out.
                        conferenceService.removeConference(remotePartySipId);

                        Intent intent = new Intent("ACTION_CLOSE_CONFERENCE");
                        intent.putExtra("EXTRA_CONFERENCE_SIP_ID", remotePartySipId);
                        context.sendBroadcast(intent);

                    } else {
                        Log.i(logTag, "received a message " + message);

                        // Save the group chat message into database
                        Long savedChatMessageId = saveIncomingMessage(remotePartySipId, message, callId);
                        // Null here also covers a sender that matches conf_manager or
                        // message-service only when case is ignored, because saveIncomingMessage
                        // skips those while the check above is case-sensitive.
                        if (savedChatMessageId != null) {
                            // Send notification
                            AppLog.debug(logTag, "message = " + message + " from = " + remotePartySipId);
                            // The notification shows the raw message, not the text parsed for
                            // storage.
                            notificationService.showConferenceMessage(remotePartySipId, message);

                        } else {
                            AppLog.debug(logTag, "Some problems when saving message to SQLite db from sipId = " + remotePartySipId + "!");
                        }

                    }
                }
            }
        } else {
            //
            // Message received in normal one-to-one chat scope
            //
            AppLog.debug(logTag, "!!!!!!!onReceiveMessage from =  " + remotePartySipId + " message = " + message);

            // Save the message into SQlite db
            Long savedChatMessageId = saveIncomingMessage(remotePartySipId, message, callId);
            if (savedChatMessageId != null) {
                // The notification is shown only after a successful save; the null case below is
                // only logged.
                notificationService.showNewChatMessage(remotePartySipId, message);
            } else {
                AppLog.debug(logTag, "Some problems when saving message to SQLite db from sipId = " + remotePartySipId + "!");
            }
        }
    }
}
