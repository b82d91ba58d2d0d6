/*
 * Sends SIP messages by first saving each one in the database as an UndeliveredMessage on a worker
 * thread, then trying delivery through the subclass's sendToSip when isSipAvailable reports true,
 * and deleting the stored row once delivery succeeds. Rows that stay behind, because SIP was
 * unavailable or sending failed, can later be retried by UndeliveredQueueProcessor, which uses the
 * same undeliveredMessageDbHelper and calls processMessage. sendTextMessage also records the
 * outgoing chat message through ChatMessageService before queuing. sendFileTransferMessage queues
 * JSON content without that record. Each outcome reaches the caller through a MessageCallback
 * keyed by a generated call ID.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.lorrevex.aisteps.chat.ChatMessageService;
import com.lorrevex.aisteps.db.dao.UndeliveredMessageDAO;
import com.lorrevex.aisteps.db.entity.messages.UndeliveredMessage;
import com.lorrevex.aisteps.db.helper.UndeliveredMessageDbHelper;
import com.lorrevex.aisteps.recents.RecentsService;
import com.lorrevex.aisteps.user.UserService;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AbstractMessageSender {

    public static final String TAG = AbstractMessageSender.class.getName();

    public final ExecutorService executor;
    /**
     * UndeliveredQueueProcessor sets this back to null in its finally block when its run ends.
     */
    public UndeliveredQueueProcessor undeliveredQueueRunnable;

    /**
     * Package-private so UndeliveredQueueProcessor can query the same DAO that send writes to.
     */
    final UndeliveredMessageDbHelper undeliveredMessageDbHelper;

    public Context context;

    @Inject
    public UserService userService;

    @Inject
    private RecentsService recentsService;

    @Inject
    private ChatMessageService chatMessageService;

    @Inject
    public AbstractMessageSender(Context context) {

        this.context = context;

        undeliveredMessageDbHelper = new UndeliveredMessageDbHelper(context);

        int taskSize = 40;
        // With 40 core threads and a fair queue of 300, tasks wait in the queue once 40 are busy.
        // Extra threads, up to 300 in all, start only after the queue is full, and they end after
        // one idle minute. A task that arrives when both are full runs on the submitting thread.
        executor = new ThreadPoolExecutor(taskSize, 300, 1L, TimeUnit.MINUTES, new ArrayBlockingQueue(300, true), new ThreadPoolExecutor.CallerRunsPolicy() {

            // super runs the rejected task on the caller's thread first, so this log line comes
            // after that task has already run.
            public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor pool) {
                super.rejectedExecution(runnable, pool);
                AppLog.debug(TAG, "processUndeliveredQueue !!!rejectedExecution Runnable =" + runnable + " ThreadPoolExecutor = " + pool);
            }
        });

    }

    /**
     * Must return true only when delivered, because true deletes the stored row and false leaves
     * it for retry.
     */
    public abstract boolean sendToSip(UndeliveredMessage message);

    /**
     * Returns true only when SIP is available and sendToSip succeeded. If the row delete then
     * finds no row or throws, the callback gets onError and then onSuccess, and the method still
     * returns true.
     */
    final boolean processMessage(UndeliveredMessage message, MessageCallback callback) {

        boolean sentToTheSipServer = false;

        String sipId = message.getRemoteSipId();
        String messageText = String.valueOf(message);

        String sipString = SipUriHelper.toSipUri(message.getRemoteSipId());

        AppLog.debug(TAG, "processMessage sipId = " + sipId + " message = " + messageText + " SipHelper.convertUserToSipString(sipId) = " + sipString);

        AppLog.debug(TAG, "isSipAvailableForSending = " + isSipAvailable());

        if (isSipAvailable()) {

             boolean messageSent = sendToSip(message);

             AppLog.debug(TAG, "processMessage message should be sent messageSent = " + messageSent);

             // A failed send leaves the row in the database so a later queue run can try it again.
             if (!messageSent) {
                 if (callback != null) {
                     callback.onError(new Exception("message not sent, messageSent = " + messageSent));
                 }
             } else {
                try {
                    // delete returns the number of rows removed. 0 means no stored row matched,
                    // for example when create failed earlier in send and this message was never
                    // saved.
                    int deleted = undeliveredMessageDbHelper.getUndeliveredMessageDao().delete(message);
                    if (deleted <= 0) {
                        if (callback != null) {
                            callback.onError(new SQLException("Could not delete undelivered message"));
                        }
                    }
                } catch (SQLException e) {
                    AppLog.error(TAG, "Could not delete undelivered message", e);
                    if (callback != null) {
                        callback.onError(new SQLException("Could not delete undelivered message"));
                    }
                }

                // Passes the message's Call-ID header. Messages built in send carry the generated
                // callId under "Call-ID".
                if (callback != null) {
                    callback.onSuccess(message.getCallIdHeader());
                }

                sentToTheSipServer = true;
            }

        } else {

            // No callback fires here. The caller gets false, and the row stays queued.
            AppLog.debug(TAG, "processMessage sip not active, adding message to queue for later delivery");

        }

        return sentToTheSipServer;

    }

    /**
     * Writes the outgoing message to chat history, notifies listeners and updates the recent chat
     * entry with the current time. sendTextMessage calls this before any delivery attempt, so
     * history shows the message while it is still undelivered.
     */
    private boolean saveMessage(String destinationSipId, String message, String callId) {

        AppLog.debug(TAG, "callId = " + callId);

        boolean sent = false;
        AppLog.logValue("saveMessage sipCallId sipCallId sipCallId ", (Object) callId);
        // Here "sent" means only that a call ID exists, and callers in this class always pass a
        // fresh UUID.
        if (callId != null) {
            sent = true;
        }

        if (sent) {
            AppLog.debug(TAG, message + " " + destinationSipId + " sent successfully");
            try {
                Long chatMessageId = chatMessageService.saveMessage(chatMessageService.createOutgoingMessage(destinationSipId, callId, message));

                AppLog.debug("saveOutgoingMessage destinationSipId = " + destinationSipId, " chatMessageId = " + chatMessageId);

                // A null id skips both the notification and the recent chat update.
                if (chatMessageId != null) {
                    chatMessageService.notifyChatMessageAdded(destinationSipId, chatMessageId);

                    chatMessageService.createOrUpdateRecentChatEvent(destinationSipId,
                            Calendar.getInstance().getTime(), false, callId);
                }

                AppLog.debug(TAG, "saveMessage chatMessageId = " + chatMessageId);

            } catch (SQLException e) {
                // A database failure is only logged, and the method still returns true.
                AppLog.error(TAG, "saveMessage", e);
            }

        } else {
            AppLog.debug(TAG, "Message sending failed");
        }

        return sent;
    }

    /**
     * A random UUID serves both as the SIP Call-ID and as the id returned to callers to match
     * callbacks.
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns the call ID at once, before the background send has run.
     */
    public final String sendFileTransferMessage(final String sipId, final String message, MessageCallback messageCallback) {

        AppLog.debug(TAG, "sendFileTransferMessage message =  " + message);

        String callId = generateUuid();

        send(sipId, message, "application/json", messageCallback, callId);

        return callId;
    }

    public final void send(final String sipId, final String message, final String contentType, final MessageCallback callback, final String callId) {

        send(sipId, message, contentType, callback, callId, null);

    }

    /**
     * A null or empty sipId is only logged: nothing is saved or sent, and the callback is never
     * called.
     */
    private void send(final String sipId, final String message, final String contentType, final MessageCallback callback, final String callId, final Bundle bundle) {

        AppLog.debug(TAG, "send() sipId = " + sipId + " message = " + message + " callId = " + callId);

        if (!TextUtils.isEmpty(sipId)) {
            executor.submit(new Runnable() {

                public final void run() {
                    Bundle messageContentBundle = null;
                    try {
                        // A caller's bundle is changed in place, and any existing Call-ID or
                        // cst-display-name entries are overwritten.
                        messageContentBundle = bundle;
                        if (messageContentBundle == null)
                            messageContentBundle = new Bundle();

                        messageContentBundle.putString("Call-ID", callId);
                        messageContentBundle.putString("cst-display-name", userService.getDisplayName());

                        AppLog.debug(TAG, "send()  threadExecutorService.submit run()  new UndeliveredMessage");

                        final UndeliveredMessage undeliveredMessage = new UndeliveredMessage(sipId, message, contentType, messageContentBundle);

                        AppLog.debug(TAG, "send()  threadExecutorService.submit run()  new UndeliveredMessage after ");

                        try {
                            AppLog.debug(TAG, "send()  threadExecutorService.submit before create");
                            UndeliveredMessageDAO undeliveredMessageDaoDao = undeliveredMessageDbHelper.getUndeliveredMessageDao();

                            AppLog.debug(TAG, "send()  threadExecutorService.submit before create got the dao");
                            undeliveredMessageDaoDao.create(undeliveredMessage);

                            AppLog.debug(TAG, "send()  threadExecutorService.submit after create undeliveredMessage id = " + undeliveredMessage.getId());

                        } catch (SQLException e) {
                            AppLog.error(TAG, "Could not save undelivered message to db", e);
                            if (callback != null) {
                                callback.onError(new SQLException("Could not create undelivered message"));
                            }
                        }

                        AppLog.debug(TAG, "send()  undeliveredMessage = " + undeliveredMessage + " id = " + undeliveredMessage.getId());

                        processMessage(undeliveredMessage, callback);

                    } catch (Exception e) {
                        AppLog.error(TAG, " threadExecutorService.submit", e);
                    }

                }
            });

        } else {
            AppLog.debug(TAG, "Remote sip id is empty!!!!");
        }

    }

    public abstract boolean isSipAvailable();

    /**
     * saveMessage runs on the calling thread before the send task is queued, so the history record
     * comes first even if delivery never happens.
     */
    public final void sendTextMessage(String sipId, String message, MessageCallback callback, Bundle bundle) {

        String callId = generateUuid();

        saveMessage(sipId, message, callId);

        send(sipId, message, "text/plain", callback, callId, bundle);

    }
}
