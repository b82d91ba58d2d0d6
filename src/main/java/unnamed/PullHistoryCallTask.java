/*
 * Call-screen variant of PullHistoryTask; both overrides only delegate, and loadChatMessages is
 * made final.
 */
package unnamed;

import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.ui.communication.AbstractCommunicationActivity;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class PullHistoryCallTask extends PullHistoryTask {
	private static final String logTag = PullHistoryCallTask.class.getName();

	public PullHistoryCallTask(final AbstractCommunicationActivity activity, final Calendar startTime) {
		super(activity, startTime);
	}

	@Override
	public final List<ChatMessage> loadChatMessages() throws SQLException {
		return super.loadChatMessages();
	}

	@Override
	public Object call() throws SQLException {
		// Same path as the base: web pull, then local query.
		return loadChatMessages();
	}
}
