/*
 * Pulls history from the web for the chat, then loads the stored messages since startTime. The
 * sync result only reaches the log, so startTime is used unchanged.
 */
package unnamed;

import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.ui.communication.AbstractCommunicationActivity;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PullHistoryTask extends ChatHistoryLoadTask {
	private static final String logTag = PullHistoryTask.class.getName();

	public PullHistoryTask(final AbstractCommunicationActivity activity, final Calendar startTime) {
		super(activity, startTime);
	}

	@Override
	protected final Calendar adjustStartTime(final Calendar timeBeforeLastLoadedMessage) {
		AppLog.debug(logTag, "pullAndStoreMessages inputCalendar = " + timeBeforeLastLoadedMessage.getTimeInMillis());
		if (activity != null) {
			AppLog.debug(logTag, "pullAndStoreMessages before pull and store");
			// The returned date is only logged, so the query always starts at the original
			// startTime.
			final Date oldestPulledMessageDate = historyWebService.syncHistoryAfter(activity.getRemoteSipId(), timeBeforeLastLoadedMessage.getTimeInMillis());
			AppLog.debug(logTag, "pullAndStoreMessages after pull and store oldestMessageDate = "
					+ oldestPulledMessageDate);
		}
		return timeBeforeLastLoadedMessage;
	}

	@Override
	public final List<ChatMessage> queryMessages(final Calendar inputCal) throws SQLException {
		AppLog.debug(logTag, "loadMessages inputCalendar = " + inputCal.getTimeInMillis());
		// Yields null without an activity, since the remote SIP id comes from it.
		return activity != null ? chatMessageService.findMessagesSince(activity.getRemoteSipId(), inputCal.getTime()) : null;
	}
}
