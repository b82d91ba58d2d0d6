/*
 * Retries every undelivered message stored in the database by passing each one to the sender's
 * processMessage with no callback, so delivered messages lose their rows and failed ones stay
 * stored. The run stops at the fifth failure. Whatever happens, including an exception, it sets
 * the sender's undeliveredQueueRunnable to null when it ends.
 */
package unnamed;

import com.lorrevex.aisteps.db.entity.messages.UndeliveredMessage;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class UndeliveredQueueProcessor implements Runnable {
    final AbstractMessageSender sender;

    private UndeliveredQueueProcessor(AbstractMessageSender sender) {
        this.sender = sender;
    }

    /**
     * The byte argument is ignored. It only tells this public constructor apart from the private
     * one.
     */
    public UndeliveredQueueProcessor(AbstractMessageSender sender, byte ignored) {
        this(sender);
    }

    public final void run() {
        try {
            AppLog.debug(AbstractMessageSender.TAG, "processUndeliveredQueue");
            LinkedList queue = new LinkedList();
            List list = null;
            try {
                // On SQLException the list stays null, the queue stays empty and the retry loop is
                // skipped.
                list = this.sender.undeliveredMessageDbHelper.getUndeliveredMessageDao().queryForAll();
            } catch (SQLException e) {
                AppLog.debug(AbstractMessageSender.TAG, "processUndeliveredQueue Could not get undelivered messages");
            }
            if ((list != null) && (!list.isEmpty())) {
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    UndeliveredMessage message = (UndeliveredMessage) iterator.next();
                    AppLog.debug(AbstractMessageSender.TAG, "processUndeliveredQueue undeliveredMessage text =" + message.getMessageText() + " id = " + message.getId() + " call id = " + message.getCallIdHeader());
                }
                queue.addAll(list);
            }
            // Failures are counted in total, not in a row. With results F, S, F, F, F, F the loop
            // breaks after the sixth message, and any later messages stay stored untouched.
            int failedCount = 0;
            while (queue.size() > 0) {
                UndeliveredMessage message = (UndeliveredMessage) queue.poll();
                // LinkedList allows null elements, so a null entry from the query is logged and
                // skipped instead of being processed.
                if (message != null) {
                    // SIP being unavailable also returns false, so while SIP is down each run ends
                    // after five messages.
                    if (!this.sender.processMessage(message, (MessageCallback) null)) {
                        failedCount++;
                    }
                    if (failedCount > 4) {
                        break;
                    }
                } else {
                    AppLog.debug(AbstractMessageSender.TAG, "processUndeliveredQueue Queue message is null");
                }
            }
            return;
        } finally {
            // Runs on normal return and on exceptions alike, so the sender never keeps a reference
            // to a finished processor.
            this.sender.undeliveredQueueRunnable = null;
            AppLog.debug(AbstractMessageSender.TAG, "processUndeliveredQueue nulling undeliveredQueueRunnable = " + this.sender.undeliveredQueueRunnable);
        }
    }
}
