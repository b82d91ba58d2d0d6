/*
 * Downloads a chat's message history with a blocking Jackson read of the history URL, then turns
 * each entry into a ChatMessage. Both URLs carry the user's SIP id and password through
 * getSessionParams. syncHistory and syncHistoryAfter differ only in the server method they call:
 * "read" or "read_after". Messages with JSON content are never saved here; a pending one is passed
 * to FileTransferService instead. All other messages are saved together in one batch, and the
 * earliest message date is returned. Since ObjectMapper.readValue(URL) opens the connection on the
 * calling thread, callers must not be on Android's main thread.
 */
package com.lorrevex.aisteps.rest;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.chat.ChatMessageService;
import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.filetransfer.FileTransferService;
import com.lorrevex.aisteps.rest.entity.HistoryConference;
import com.lorrevex.aisteps.rest.entity.HistoryConferenceListResponse;
import com.lorrevex.aisteps.rest.entity.HistoryMessage;
import com.lorrevex.aisteps.user.UserService;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

import unnamed.AppLog;

@Singleton
public class HistoryWebService {

    public static final String TAG = HistoryWebService.class.getName();
    @Inject
    public RequestQueue requestQueue;
    @Inject
    public UserService userService;
    @Inject
    private FileTransferService fileTransferService;
    @Inject
    private ChatMessageService chatMessageService;
    /**
     * One mapper serves every read; ObjectMapper is thread-safe once configured.
     */
    private ObjectMapper objectMapper = new ObjectMapper();


    /**
     * Only a pending message goes to FileTransferService, which then gets its owner, text and call
     * id; the result of that call is returned. A message that is not pending returns false.
     */
    private boolean sendIfPending(final ChatMessage chatMessage) {
        if (chatMessage.isPending()) {
            return fileTransferService.handleIncomingMessage(
                    chatMessageService,
                    chatMessage.getMessageOwnerSipId(),
                    chatMessage.getText(),
                    chatMessage.getSipCallId());
        }
        return false;
    }

    /**
     * Returns the first conference in the response, or null when the list is null or empty or when
     * any exception occurs. A network error, a bad URL or a parse failure therefore looks the same
     * to the caller as an empty history.
     */
    private HistoryConference getChatHistory(final String chat, final long time) {
        final StringBuilder builder = new StringBuilder("https://api.service.example");
        builder.append("/rvil/history.php?method=read");

        // getSessionParams starts with '&', so it can follow the method parameter directly.
        builder.append(getSessionParams())
                .append("&chat=").append(Uri.encode(chat))
                .append("&time=").append(time);
        // the url carries the password, so only the chat and time are logged
        AppLog.debug(TAG, "getChatHistory chat = " + chat + ", time = " + time);
        try {
            final HistoryConferenceListResponse historyResponse = objectMapper.readValue(new URL(builder.toString()), HistoryConferenceListResponse.class);
            final List<HistoryConference> conferences = historyResponse.getConferences();
            // Only the first conference is used; any others in the response are ignored.
            if (conferences != null && conferences.size() > 0) {
                return conferences.get(0);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "getChatHistory", e);
        }
        return null;
    }

    /**
     * Same flow as getChatHistory, but it calls the server's read_after method and adds count=0.
     */
    private HistoryConference getChatHistoryAfter(final String chat, final long time) {
        final StringBuilder builder = new StringBuilder("https://api.service.example");
        builder.append("/rvil/history.php?method=read_after");
        builder.append(getSessionParams())
                .append("&chat=").append(Uri.encode(chat))
                .append("&time=").append(time)
                .append("&count=0");
        // the url carries the password, so only the chat and time are logged
        AppLog.debug(TAG, "getChatHistoryAfter chat = " + chat + ", time = " + time);
        try {
            final HistoryConferenceListResponse historyResponse = objectMapper.readValue(new URL(builder.toString()), HistoryConferenceListResponse.class);
            final List<HistoryConference> conferences = historyResponse.getConferences();
            if (conferences != null && conferences.size() > 0) {
                return conferences.get(0);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "getChatHistoryAfter", e);
        }
        return null;
    }



    /**
     * Both values are percent-encoded, so a sip "alice" with password "p w" gives
     * "&sip=alice&pass=p%20w".
     */
    public final String getSessionParams() {
        final StringBuilder params = new StringBuilder();
        params.append("&sip=").append(Uri.encode(userService.getSipId()));
        params.append("&pass=").append(Uri.encode(userService.getPassword()));
        return params.toString();
    }


    /**
     * Downloads messages from server for conversation with contact
     * starting at the given time and saves them.
     *
     * @param sipId string
     * @param time  time in milliseconds
     * @return Date of the earliest downloaded message, or null if there is none
     */
    public final Date syncHistory(final String sipId, final long time) {
        // A null history, or one without messages, leads to an empty save and a null return.
        final HistoryConference chatHistory = getChatHistory(sipId, time);
        Date d = null;
        final List<ChatMessage> chatMessages = new ArrayList<>();
        if (chatHistory != null && chatHistory.getMessages() != null) {
            for (HistoryMessage historyMessage : chatHistory.getMessages()) {
                final ChatMessage chatMessage = chatMessageService.fromHistoryMessage(historyMessage, sipId);
                // Keeps the smallest date seen: for messages at 10:05, 10:01 and 10:03 it ends at
                // 10:01.
                if (d == null) {
                    d = chatMessage.getDate();
                } else {
                    if (d.after(chatMessage.getDate())) {
                        d = chatMessage.getDate();
                    }
                }
                // JSON-content messages still count toward the earliest date, even though they are
                // never saved.
                if (historyMessage.isJsonContentType()) {
                    sendIfPending(chatMessage);
                } else {
                    chatMessages.add(chatMessage);
                }
            }
        }
        // Called even when the list is empty.
        chatMessageService.saveMessages(chatMessages);
        return d;
    }

    /**
     * Downloads messages from server for conversation with contact
     * after the given time and saves them.
     *
     * @param sipId string
     * @param time  time in milliseconds
     * @return Date of the earliest downloaded message, or null if there is none
     */
    public final Date syncHistoryAfter(final String sipId, final long time) {
        // Same steps as syncHistory, fed by the read_after request.
        final HistoryConference chatHistory = getChatHistoryAfter(sipId, time);
        Date d = null;
        final List<ChatMessage> chatMessages = new ArrayList<>();
        if (chatHistory != null && chatHistory.getMessages() != null) {
            for (HistoryMessage historyMessage : chatHistory.getMessages()) {
                final ChatMessage chatMessage = chatMessageService.fromHistoryMessage(historyMessage, sipId);
                if (d == null) {
                    d = chatMessage.getDate();
                } else {
                    if (d.after(chatMessage.getDate())) {
                        d = chatMessage.getDate();
                    }
                }
                if (historyMessage.isJsonContentType()) {
                    sendIfPending(chatMessage);
                } else {
                    chatMessages.add(chatMessage);
                }
            }
        }
        chatMessageService.saveMessages(chatMessages);
        return d;
    }
}
