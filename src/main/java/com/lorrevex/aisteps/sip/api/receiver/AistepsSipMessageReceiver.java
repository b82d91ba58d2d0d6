/*
 * Handles SIP messaging broadcasts. Incoming messages are routed by content type: JSON goes to a
 * ServerMessageHandler, and plain text goes to an IncomingMessageHandler after the sender's stored
 * display name is updated. Send results either update the chat message state or report a
 * permission failure. Both handlers are created on first use and kept in fields for later
 * broadcasts to the same receiver instance.
 */
package com.lorrevex.aisteps.sip.api.receiver;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.lorrevex.aisteps.chat.ChatMessageService;
import com.lorrevex.aisteps.rest.DisplayNameService;
import com.lorrevex.aisteps.utils.StringUtils;

import java.sql.SQLException;

import roboguice.receiver.RoboBroadcastReceiver;

import unnamed.AppLog;
import unnamed.IncomingMessageHandler;
import unnamed.ServerMessageHandler;

public class AistepsSipMessageReceiver extends RoboBroadcastReceiver {
    private static final String TAG = AistepsSipMessageReceiver.class.getName();
    @Inject
    protected Context context;
    private IncomingMessageHandler textMessageHandler;
    private ServerMessageHandler jsonMessageHandler;
    @Inject
    private DisplayNameService displayNameService;
    @Inject
    private ChatMessageService chatMessageService;

    public AistepsSipMessageReceiver() {
    }

    @Override
    protected void handleReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        AppLog.debug("handleReceive action", action);
        if ("ACTION_INCOMING_MESSAGE".equals(action)) {
            final String remotePartySipId = intent.getStringExtra("EXTRA_REMOTE_PARTY_SIP_ID");
            final String callId = intent.getStringExtra("EXTRA_CALL_ID");
            final String displayName = intent.getStringExtra("EXTRA_REMOTE_SIP_ID_DISPLAY_NAME");
            final String contentType = intent.getStringExtra("EXTRA_CONTENT_TYPE");
            final String message = intent.getStringExtra("EXTRA_MESSAGE_TEXT");
            // Only application/json and text/plain are handled; a message with any other content
            // type is dropped without logging.
            if (contentType.equals("application/json")) {
                if (jsonMessageHandler == null)
                    jsonMessageHandler = new ServerMessageHandler(this.context);
                jsonMessageHandler.onReceiveMessage(message, remotePartySipId, callId, this.context);
            } else if (contentType.equals("text/plain")) {
                // SIP ids starting with conf skip the contact-name update, so conference senders
                // get no display-name entry, but their text still goes to the handler.
                if (!remotePartySipId.startsWith("conf")) {
                    try {
                        displayNameService.createOrUpdateContactName(remotePartySipId, displayName);
                    } catch (SQLException ex) {
                        AppLog.error(TAG, "saveContactDisplayName()", ex);
                    } catch (StringUtils.EmptyArgumentException e) {
                        AppLog.debug(TAG, "saveContactDisplayName()");
                    }
                }
                AppLog.debug(TAG, "onReceive callId = " + callId + " displayName = " + displayName);
                if (textMessageHandler == null)
                    textMessageHandler = new IncomingMessageHandler(this.context);
                textMessageHandler.onMessageReceived(message, remotePartySipId, displayName, callId, this.context);
            }
        } else if ("ACTION_MESSAGE_SENT".equals(action)) {
            final String remotePartySipId = intent.getStringExtra("EXTRA_REMOTE_PARTY_SIP_ID");
            final String callId = intent.getStringExtra("EXTRA_CALL_ID");
            AppLog.debug(TAG, "onReceive SUCCESS remotePartySipId = " + remotePartySipId + " callId = " +
                    callId);
            // The sent message is identified by the remote SIP id together with the call id from
            // the extras.
            chatMessageService.updateChatMessageSent(remotePartySipId, callId);
        } else if ("ACTION_MESSAGE_SENDING_FAILED".equals(action)) {
            final String remotePartySipId = intent.getStringExtra("EXTRA_REMOTE_PARTY_SIP_ID");
            final String callId = intent.getStringExtra("EXTRA_CALL_ID");
            // A missing status extra reads as 0. Only 403 (Forbidden) becomes an
            // ACTION_CHAT_MESSAGE_SENDING_FAILED broadcast; every other status is only logged.
            final int statusCode = intent.getIntExtra("EXTRA_STATUS", 0);
            AppLog.debug(TAG, "handleMessageSendingFailed status = " + statusCode);
            if (statusCode == 403) {
                final Intent chatPermissionsOnMessageSending = new Intent("ACTION_CHAT_MESSAGE_SENDING_FAILED");
                this.context.sendBroadcast(chatPermissionsOnMessageSending);
            }
        }
    }
}
