/*
 * Routes chat-message broadcasts to the listener given at construction. Sent and delivered
 * broadcasts both pass the ChatMessage carried in EXTRA_CHAT_MESSAGE to onChatMessage. A
 * sending-failed broadcast calls CommonUtils.showNoCreditDialog with the receiving context
 * instead, and any other action is ignored.
 */
package com.lorrevex.aisteps.core.receiver;

import android.content.Context;
import android.content.Intent;

import com.lorrevex.aisteps.db.entity.messages.ChatMessage;

import roboguice.receiver.RoboBroadcastReceiver;

import unnamed.ChatMessageListener;
import unnamed.CommonUtils;

public class ChatMessageChangeReceiver extends RoboBroadcastReceiver {
    private static final String TAG = ChatMessageChangeReceiver.class.getName();

    private ChatMessageListener messageListener;

    public ChatMessageChangeReceiver(ChatMessageListener chatMessageListener) {
        this.messageListener = chatMessageListener;
    }

    @Override
    protected void handleReceive(Context context, Intent intent) {
        super.handleReceive(context, intent);
        // Comparing from the literal side means a broadcast with a null action falls through every
        // branch without throwing.
        if ("ACTION_CHAT_MESSAGE_SENT".equals(intent.getAction())) {
            final ChatMessage message = (ChatMessage) intent.getSerializableExtra("EXTRA_CHAT_MESSAGE");
            messageListener.onChatMessage(message);
        } else if ("ACTION_CHAT_MESSAGE_DELIVERED".equals(intent.getAction())) {
            final ChatMessage message = (ChatMessage) intent.getSerializableExtra("EXTRA_CHAT_MESSAGE");
            messageListener.onChatMessage(message);
        } else if ("ACTION_CHAT_MESSAGE_SENDING_FAILED".equals(intent.getAction())) {
            CommonUtils.showNoCreditDialog(context);
        }
    }
}
