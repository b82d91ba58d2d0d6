/*
 * Success callback that deleteMessageByCallId attaches to its single-message deletion request.
 * Volley calls it when the server answers, and it writes the reported deleted-row count to the
 * debug log under ChatMessageService's tag. The local row is deleted separately.
 */
package com.lorrevex.aisteps.chat;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.message.DeleteMessageResponse;

import unnamed.AppLog;

/**
 * Logs the server's result of deleting a single message.
 */
final class MessageDeletionListener implements Response.Listener<DeleteMessageResponse> {
    final ChatMessageService service;

    MessageDeletionListener(ChatMessageService service) {
        this.service = service;
    }

    @Override
    public final void onResponse(DeleteMessageResponse deleteMessageResponse) {
        DeleteMessageResponse response = deleteMessageResponse;
        AppLog.debug(ChatMessageService.tag, (new StringBuilder())
            .append("deleteMessage deleteMessageResponse = ")
            .append(response.getRowsDeleted()).toString());
    }
}
