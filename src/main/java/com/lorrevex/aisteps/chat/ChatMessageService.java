/*
 * Stores, finds and updates the current user's chat messages through an ORMLite DAO, keyed by
 * sipCallId, and announces changes with broadcast intents. saveMessage is the one write path: the
 * batch, outgoing, incoming and file-transfer methods build a ChatMessage and pass it there, then
 * broadcast and record a recent-chat event only when it returns an id. Stored dates are converted
 * to local time with ServerTimeService whenever a message is handed out. The deletion methods
 * queue a request on the history web service's Volley queue and then delete local rows at once,
 * without waiting for the server's answer.
 */
package com.lorrevex.aisteps.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.lorrevex.aisteps.db.entity.filetransfer.OutgoingFileTransferRecord;
import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.db.helper.ChatMessageDbHelper;
import com.lorrevex.aisteps.ntp.ServerTimeService;
import com.lorrevex.aisteps.recents.RecentChatEvent;
import com.lorrevex.aisteps.recents.RecentsService;
import com.lorrevex.aisteps.rest.ChatHistoryDeletionWebService;
import com.lorrevex.aisteps.rest.entity.HistoryMessage;
import com.lorrevex.aisteps.rest.entity.message.DeleteMessageResponse;
import com.lorrevex.aisteps.user.UserService;
import com.lorrevex.aisteps.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.JacksonRequest;
import unnamed.MultipartPostRequest;
import unnamed.ErrorToastListener;
import unnamed.AppLog;

@Singleton
public class ChatMessageService {
    /**
     * Log tag shared with the deletion listeners, which log under the same name.
     */
    public static final String tag = ChatMessageService.class.getName();

    public static final Long retentionDays = 30L;

    /** Rows read per page of stored history (DatabaseHistoryTask). */
    public static final Long PAGE_SIZE = 20L;

    @Inject
    public Context context;

    @Inject
    public UserService userService;

    @Inject
    private RecentsService recentsService;

    @Inject
    public ChatMessageDbHelper dbHelper;

    @Inject
    public ServerTimeService serverTimeService;

    @Inject
    protected ChatHistoryDeletionWebService deletionWebService;

    /**
     * Counts only messages for which saveMessage returned an id, so rows already stored with no
     * state change count as unsaved. An SQLException on one message is logged and the loop goes on
     * with the next. An empty list gives 0.
     */
    public final int saveMessages(List<ChatMessage> messages) {

        int savedMessagesCount = 0;
        for (ChatMessage chatMessage : messages) {
            try {
                Long savedMessageId = saveMessage(chatMessage);

                if (savedMessageId != null) {
                    savedMessagesCount++;
                }
            } catch (SQLException e) {
                AppLog.debug(tag, "saveMessages");
            }
        }

        return savedMessagesCount;
    }

    /**
     * Builds an unsaved message from a server history entry. It is marked incoming when the
     * entry's owner differs from the current user. The time is taken as epoch milliseconds with no
     * server/local conversion, and aistepsId is left for saveMessage to fill in.
     */
    public final ChatMessage fromHistoryMessage(HistoryMessage historyMessage, String chatSipId) {
        ChatMessage chatMessage = new ChatMessage();

        boolean incoming = !userService.getSipId().equals(historyMessage.getSipId());

        chatMessage.setSipCallId(historyMessage.getSipCallId());
        chatMessage.setChatSipId(chatSipId);
        chatMessage.setMessageOwnerSipId(historyMessage.getSipId());
        chatMessage.setIncoming(incoming);
        chatMessage.setDate(new Date(historyMessage.getTime()));
        chatMessage.setPending(historyMessage.isPending());
        chatMessage.setDelivered(historyMessage.isDelivered());
        chatMessage.setText(historyMessage.getMessageText());

        return chatMessage;
    }

    /**
     * Returns null both when no row has this id and when the query throws, since the SQLException
     * is only logged. A found message gets its stored date converted to local time.
     */
    public final ChatMessage findMessage(Long id) {
        ChatMessage chatMessage = null;
        try {
            chatMessage = dbHelper.getChatMessageDao().queryForId(id);
        } catch (SQLException e) {
            AppLog.error(tag, "findMessage", e);
        }

        if (chatMessage != null) {
            chatMessage.setDate(serverTimeService.toLocalTime(chatMessage.getDate()));
        }

        return chatMessage;
    }

    /**
     * Returns an unsaved, pending, outgoing message owned by the current user and dated with the
     * server-adjusted clock. The caller must pass it to saveMessage to store it.
     */
    public final ChatMessage createOutgoingMessage(String remoteSipId, String messageSipId,
            String messageText) {

        ChatMessage chatMessage = new ChatMessage();

        chatMessage.setChatSipId(remoteSipId);
        chatMessage.setSipCallId(messageSipId);
        chatMessage.setMessageOwnerSipId(userService.getSipId());
        chatMessage.setDate(serverTimeService.getAdjustedCurrentDate());
        chatMessage.setIncoming(false);
        chatMessage.setText(messageText);
        chatMessage.setPending(true);
        return chatMessage;
    }

    /**
     * Stores a new message, or updates the pending/delivered state of the stored message with the
     * same sipCallId. Returns the message id, or null if nothing was written.
     */
    public final Long saveMessage(ChatMessage chatMessage) throws SQLException {
        // Scopes every written row to the logged-in user; findMessagesSince filters on this
        // column.
        chatMessage.setAistepsId(userService.getSipId());
        Dao<ChatMessage, Long> dao = dbHelper.getChatMessageDao();

        // The lookup matches on sipCallId alone, across all chats and users, so any stored row
        // with the same call id counts as this message.
        ChatMessage foundChatMessageBySipCallId = dao.queryForFirst(dao.queryBuilder().where()
                .eq("sipCallId", chatMessage.getSipCallId()).prepare());
        AppLog.debug(tag, "history.php foundChatMessageBySipCallId = "
                + foundChatMessageBySipCallId
                + " chatMessage = " + chatMessage);

        // No stored copy yet, so a new row is inserted and the id read from the message after
        // create is returned.
        if (foundChatMessageBySipCallId == null) {
            int recordsSaved = dao.create(chatMessage);
            if (recordsSaved > 0) {
                return chatMessage.getId();
            }
        }
        else if ((foundChatMessageBySipCallId.isPending() && !chatMessage.isPending())
                || (!foundChatMessageBySipCallId.isDelivered() && chatMessage.isDelivered())) {
            // Reached only when the state moves forward. Example: stored pending=true,
            // delivered=false and incoming pending=false, delivered=false gives an update to
            // pending=false. A copy that advances nothing, such as stored delivered=true against
            // incoming delivered=false, skips this branch and ends with null.
            foundChatMessageBySipCallId.setPending(false);
            foundChatMessageBySipCallId.setDelivered(chatMessage.isDelivered());

            int recordsUpdated = dao.update(foundChatMessageBySipCallId);
            // This second read only feeds the debug line below.
            ChatMessage anotherFoundOne = dao.queryForFirst(dao.queryBuilder().where()
                    .eq("sipCallId", foundChatMessageBySipCallId.getSipCallId()).prepare());
            AppLog.debug(tag, "history.php recordsUpdated =  "
                    + recordsUpdated
                    + " foundChatMessageBySipCallId"
                    + " delivered? " + foundChatMessageBySipCallId.isDelivered()
                    + " anotherFoundOne = " +

                    anotherFoundOne);

            if (recordsUpdated > 0) {
                return foundChatMessageBySipCallId.getId();
            }
        }

        // Null means nothing was written: either the row exists with no state change, or
        // create/update reported zero rows.
        return null;
    }

    /**
     * Stores an outgoing file-transfer message whose text is the file path. If it is saved, a
     * recent-chat event is added using the device clock rather than server time, with
     * fileTransferSipId as its call id, and then the added broadcast is sent.
     */
    public final Long saveFileTransferMessage(String remoteSipId, String fileTransferSipId,
            OutgoingFileTransferRecord ftRecord) throws SQLException {

        ChatMessage chatMessage = createOutgoingMessage(remoteSipId,
                fileTransferSipId,
                ftRecord.getFilePath());
        chatMessage.setFileTransferId(ftRecord.getFileTransferId());

        Long messageId = saveMessage(chatMessage);
        if (messageId != null) {
            createOrUpdateRecentChatEvent(remoteSipId,
                    Calendar.getInstance().getTime(),
                    false,
                    fileTransferSipId);

            notifyChatMessageAdded(remoteSipId, messageId);
        }

        return messageId;
    }

    /**
     * The given date is converted to server time for storage, while the recent-chat event gets the
     * original date. Here the broadcast goes out before the recent event is written, the reverse
     * of saveFileTransferMessage.
     */
    public final Long saveIncomingMessage(String fileTransferId, String remoteSipId, String messageOwnerSipId,
            String callId,
            String messageText, Date date) throws SQLException {
        ChatMessage chatMessage = new ChatMessage();

        chatMessage.setChatSipId(remoteSipId);
        chatMessage.setMessageOwnerSipId(messageOwnerSipId);
        chatMessage.setText(messageText);
        chatMessage.setPending(false);
        chatMessage.setSipCallId(callId);
        chatMessage.setIncoming(true);
        chatMessage.setDate(serverTimeService.toServerTime(date));
        chatMessage.setFileTransferId(fileTransferId);

        Long messageId = saveMessage(chatMessage);

        if (messageId != null) {
            notifyChatMessageAdded(remoteSipId, messageId);
            createOrUpdateRecentChatEvent(remoteSipId, date, true, callId);
        }

        return messageId;
    }

    /**
     * Returns this user's messages in one chat dated on or after daysAgo, oldest first. daysAgo is
     * compared as given against stored dates without conversion. Dates in the result are local
     * time.
     */
    public final List<ChatMessage> findMessagesSince(String remoteSipId, Date daysAgo) throws SQLException {
        Dao<ChatMessage, Long> dao = dbHelper.getChatMessageDao();
        List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

        // A global phone number may be stored as either "00…" or "+…", so both forms are matched
        // after the prefix is removed.
        if (PhoneNumberUtils.isGlobalPhoneNumber(remoteSipId)) {
            // the chat may be stored with either the "00" or the "+" prefix
            final String normalizedNumber = withoutPrefix(remoteSipId);
            Where<ChatMessage, Long> messagesSinceWhere = dao.queryBuilder()
                    .orderBy("date", true)
                    .where();

            // Joins three conditions with AND: date >= daysAgo, chatSipId in either prefix form,
            // and aistepsId equal to the current user.
            messagesSinceWhere.and(messagesSinceWhere.ge("date", daysAgo),
                    messagesSinceWhere
                            .or(messagesSinceWhere
                                            .eq("chatSipId", "00" + normalizedNumber),

                                    messagesSinceWhere.eq("chatSipId", "+"
                                            + normalizedNumber)),
                    messagesSinceWhere.eq("aistepsId", userService.getSipId()));
            chatMessages = dao.query(messagesSinceWhere.prepare());
        }
        else {
            // Non-phone chat ids must match exactly.
            chatMessages = dao.query(dao.queryBuilder()
                    .orderBy("date", true)
                    .where()
                    .ge("date", daysAgo).and().eq("chatSipId", remoteSipId).and()
                    .eq("aistepsId", userService.getSipId()).prepare());
        }

        // convert to local time
        for (ChatMessage chatMessage : chatMessages) {
            // The conversion changes only the returned objects. They are not written back, so the
            // stored dates keep server time.
            chatMessage.setDate(serverTimeService.toLocalTime(chatMessage.getDate()));
        }

        return chatMessages;
    }

    /**
     * Requests deletion of the message on the server and deletes it locally.
     */
    public final void deleteMessageByCallId(String sipCallId) throws SQLException {
        // The server request only goes onto the queue here; the local delete below runs right
        // away, whatever the server later answers. Errors from the request go to
        // ErrorToastListener.
        MessageDeletionListener listener = new MessageDeletionListener(this);
        ErrorToastListener errorListener = new ErrorToastListener();
        Uri.Builder uriBuilder = deletionWebService.createDeleteHistoryUrlBuilder();
        uriBuilder.appendQueryParameter("callid", sipCallId);
        String url = uriBuilder.build().toString();
        JacksonRequest<DeleteMessageResponse> request = new JacksonRequest<>(url,
                DeleteMessageResponse.class, listener, errorListener);
        deletionWebService.requestQueue.add(request);

        Dao<ChatMessage, Long> dao = dbHelper.getChatMessageDao();
        DeleteBuilder<ChatMessage, Long> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().eq("sipCallId", sipCallId);
        // Deletes every local row with this sipCallId, whatever the chat or owner.
        dao.delete(deleteBuilder.prepare());
    }

    /**
     * Receivers get the chat id and the row id, which they can pass to findMessage to load the
     * message.
     */
    public final void notifyChatMessageAdded(String remoteSipId, Long messageId) {
        AppLog.debug(tag, "notifyActivitiesOfNewChatMessageAdded");
        Intent intent = new Intent("ACTION_CHAT_MESSAGE_ADDED");
        intent.putExtra("EXTRA_CHAT_SIP_ID", remoteSipId);
        intent.putExtra("EXTRA_CHAT_MESSAGE_ID", messageId);
        context.sendBroadcast(intent);
    }

    /**
     * messageId is a sipCallId. Only a message owned by the current user matches, and only pending
     * is cleared; delivered is left as it is. A missing row means nothing is broadcast, and an
     * SQLException is logged and swallowed.
     */
    public final void updateChatMessageSent(String remoteSipId, String messageId) {
        AppLog.debug(tag, "updateChatMessageSent remoteSipId = "
                + remoteSipId + " sipCallId = "
                + messageId);

        try {
            Dao<ChatMessage, Long> dao = dbHelper.getChatMessageDao();
            Where<ChatMessage, Long> where = dao.queryBuilder().where();
            where.and(
                    where.eq("messageOwnerSipId", userService.getSipId()),
                    where.eq("sipCallId", messageId)
            );

            ChatMessage sentMessage = dao.queryForFirst(where.prepare());

            if (sentMessage != null) {
                sentMessage.setPending(false);
                dao.update(sentMessage);

                // convert to local time
                sentMessage.setDate(serverTimeService.toLocalTime(sentMessage.getDate()));

                Intent intent = new Intent("ACTION_CHAT_MESSAGE_SENT");
                intent.putExtra("EXTRA_CHAT_MESSAGE", sentMessage);
                context.sendBroadcast(intent);
            }
        } catch (SQLException e) {
            AppLog.error(tag, "updateChatMessageSent", e);
        }

    }

    /**
     * Marks the current user's message with this sipCallId as delivered (an SMS delivery report)
     * and broadcasts ACTION_CHAT_MESSAGE_DELIVERED with the message in local time, like
     * updateChatMessageSent.
     */
    public final void updateChatMessageDelivered(String remoteSipId, String messageId) {
        AppLog.debug(tag, "updateChatMessageDelivered remoteSipId = " + remoteSipId + " sipCallId = " + messageId);
        try {
            Dao<ChatMessage, Long> dao = dbHelper.getChatMessageDao();
            Where<ChatMessage, Long> where = dao.queryBuilder().where();
            where.and(where.eq("messageOwnerSipId", userService.getSipId()), where.eq("sipCallId", messageId));
            ChatMessage deliveredMessage = dao.queryForFirst(where.prepare());
            if (deliveredMessage != null) {
                deliveredMessage.setPending(false);
                deliveredMessage.setDelivered(true);
                dao.update(deliveredMessage);
                // Converted after the update, as in updateChatMessageSent, so the row keeps server
                // time and only the broadcast copy carries local time.
                deliveredMessage.setDate(serverTimeService.toLocalTime(deliveredMessage.getDate()));
                Intent intent = new Intent("ACTION_CHAT_MESSAGE_DELIVERED");
                intent.putExtra("EXTRA_CHAT_MESSAGE", deliveredMessage);
                context.sendBroadcast(intent);
            }
        } catch (SQLException e) {
            AppLog.error(tag, "updateChatMessageDelivered", e);
        }
    }

    /**
     * Despite the parameter name, the value becomes the event's sipCallId, and callers pass
     * message call ids too. Returns false only when saving throws an SQLException, which is
     * logged. The callers in this class ignore the result.
     */
    public final boolean createOrUpdateRecentChatEvent(String remoteSipId, Date creationDate,
            boolean incoming,
            String fileTransferId) {
        RecentChatEvent newRecentChatEvent = new RecentChatEvent();

        newRecentChatEvent.setSipId(remoteSipId);
        newRecentChatEvent.setIncoming(incoming);
        newRecentChatEvent.setStartTime(creationDate);
        newRecentChatEvent.setSipCallId(fileTransferId);

        try {
            recentsService.saveRecentChatEvent(newRecentChatEvent);
            return true;
        } catch (SQLException e) {
            AppLog.error(tag, "createOrUpdateNewRecentChatEvent", e);
        }

        return false;
    }

    /**
     * Requests deletion of the whole chat on the server and deletes its messages locally.
     */
    public final void deleteMessagesByChat(String chatSipId) throws SQLException {
        // The chat id goes in the query string, and the request is a multipart POST with an empty
        // part list. As with single messages, the local delete does not wait for the response.
        ChatDeletionListener listener = new ChatDeletionListener(this);
        ErrorToastListener errorListener = new ErrorToastListener();
        Uri.Builder uriBuilder = deletionWebService.createDeleteHistoryUrlBuilder();
        uriBuilder.appendQueryParameter("chat", chatSipId);
        String url = uriBuilder.build().toString();
        MultipartPostRequest<DeleteMessageResponse> request = new MultipartPostRequest<>(url,
                DeleteMessageResponse.class, new ArrayList<>(), listener, errorListener);
        deletionWebService.requestQueue.add(request);

        Dao<ChatMessage, Long> dao = dbHelper.getChatMessageDao();
        DeleteBuilder<ChatMessage, Long> deleteBuilder = dao.deleteBuilder();
        // Deletes the exact id plus both prefix forms. Unlike findMessagesSince, this delete has
        // no aistepsId condition, so it matches rows of any user.
        if (PhoneNumberUtils.isGlobalPhoneNumber(chatSipId)) {
            // Matches chatSipId exactly, and also the "00" and "+" variants that findMessagesSince
            // accepts.
            final String normalizedNumber = withoutPrefix(chatSipId);
            deleteBuilder.where().eq("chatSipId", chatSipId)
                    .or().eq("chatSipId", "00" + normalizedNumber)
                    .or().eq("chatSipId", "+" + normalizedNumber);
        }
        else {
            deleteBuilder.where().eq("chatSipId", chatSipId);
        }
        dao.delete(deleteBuilder.prepare());
    }

    /** The number without its "+" or "00" prefix, so that both stored forms can be matched. */
    private static String withoutPrefix(String phoneNumber) {
        String number = StringUtils.normalizePhoneNumber(phoneNumber);
        // Strips one leading "+" first, else one leading "00". Example: a normalized "+4930" or
        // "004930" both give "4930", and "4930" is returned unchanged.
        return number.startsWith("+") ? number.substring(1) : number.startsWith("00") ? number.substring(2) : number;
    }

}
