/*
 * Success callback that deleteMessagesByChat attaches to its multipart chat-deletion request.
 * Volley calls it once the server answers, and it writes the reported deleted-row count to the
 * debug log under ChatMessageService's tag. Local rows are deleted separately.
 */
package com.lorrevex.aisteps.chat;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.message.DeleteMessageResponse;

import unnamed.AppLog;

/**
 * Logs the server's result of deleting all messages of a chat.
 */
final class ChatDeletionListener implements Response.Listener<DeleteMessageResponse> {
    final ChatMessageService service;

    ChatDeletionListener(ChatMessageService service) {
        this.service = service;
    }

    @Override
    public final void onResponse(DeleteMessageResponse deleteMessageResponse) {
        DeleteMessageResponse response = deleteMessageResponse;
        AppLog.debug(ChatMessageService.tag, (new StringBuilder())
            .append("deleteMessages deleteMessageResponse = ")
            .append(response.getRowsDeleted()).toString());
    }
}
