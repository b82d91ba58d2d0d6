/*
 * Loads the page of chat messages older than startTime from the local database, and pulls from the
 * web only when none are stored. Dates are converted to server time for the query and back to
 * local time for each result. An empty page, or one that failed with SQLException, falls back to
 * the base path. That path syncs history from the web, moves startTime to the oldest pulled
 * message and reads the local messages since then.
 */
package unnamed;

import com.j256.ormlite.dao.Dao;
import com.lorrevex.aisteps.chat.ChatMessageService;
import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.ui.communication.AbstractCommunicationActivity;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatabaseHistoryTask extends ChatHistoryLoadTask {

	private static final String logTag = DatabaseHistoryTask.class.getName();

	public DatabaseHistoryTask(final AbstractCommunicationActivity activity, final Calendar startTime) {
		super(activity, startTime);
		AppLog.debug(logTag, "<init>");
	}

	@Override
	protected final Calendar adjustStartTime(final Calendar timeBeforeLastLoadedMessage) {
		AppLog.debug(logTag, "pullAndStoreMessages inputCalendar = " + timeBeforeLastLoadedMessage.getTimeInMillis());
		if (activity != null) {
			final Date oldestPulledMessage = historyWebService.syncHistory(activity.getRemoteSipId(), timeBeforeLastLoadedMessage.getTimeInMillis());
			if (oldestPulledMessage != null) {
				timeBeforeLastLoadedMessage.setTimeInMillis(oldestPulledMessage.getTime());
			}
		}
		return timeBeforeLastLoadedMessage;
	}

	@Override
	public final List<ChatMessage> loadChatMessages() throws SQLException {
		List<ChatMessage> dbConversation;
		AppLog.debug(logTag, "call()");
		try {
			final ChatMessageService service = chatMessageService;
			final String otherPartySipId = activity.getRemoteSipId();
			// Stored dates are server time, the loaded messages' local time.
			final Date beforeDate = service.serverTimeService.toServerTime(startTime.getTime());
			final Dao chatMessageDao = service.dbHelper.getChatMessageDao();
			// At most PAGE_SIZE rows, newest first, strictly before beforeDate, for this chat
			// partner and the current user's SIP id.
			dbConversation = chatMessageDao.query(chatMessageDao.queryBuilder().limit(ChatMessageService.PAGE_SIZE).orderBy("date", false)
					.where().lt("date", beforeDate).and().eq("chatSipId", otherPartySipId).and().eq("aistepsId", service.userService.getSipId()).prepare());
			AppLog.debug(ChatMessageService.tag, "LoadMessages findMessagesAfterDate messages = " + dbConversation.size());
			// Converts the stored server-time dates back to local time before the messages reach
			// the UI.
			for (final ChatMessage message : dbConversation) {
				message.setDate(service.serverTimeService.toLocalTime(message.getDate()));
			}
		} catch (final SQLException ex) {
			AppLog.logException(logTag, "Could not execute find for messages before date", ex);
			// A failed query is treated like an empty one and triggers the fallback below.
			dbConversation = null;
		}
		AppLog.debug(logTag, "call() chatMessages = " + dbConversation);
		// Zero rows or null go to the web-backed path; any stored rows are returned as they are.
		return dbConversation == null || dbConversation.size() <= 0 ? super.loadChatMessages() : dbConversation;
	}

	@Override
	protected final List<ChatMessage> queryMessages(final Calendar cal) throws SQLException {
		AppLog.debug(logTag, "loadMessages inputCalendar = " + cal.getTimeInMillis());
		// Returns null when there is no activity, because the chat is identified by the activity's
		// remote SIP id.
		final List<ChatMessage> messages = activity != null ? chatMessageService.findMessagesSince(activity.getRemoteSipId(), cal.getTime()) : null;
		return messages;
	}

	@Override
	public Object call() throws SQLException {
		return loadChatMessages();
	}
}
