/*
 * Template for loading a page of chat history off the UI thread. call() runs loadChatMessages,
 * which passes startTime through adjustStartTime and then queries with the result. onSuccess then
 * swaps each loaded message for its stored copy found by id and appends the list to the chat
 * fragment's adapter. Subclasses supply adjustStartTime and queryMessages, and they may mutate the
 * startTime calendar in place.
 */
package unnamed;

import com.google.inject.Inject;
import com.lorrevex.aisteps.chat.ChatMessageService;
import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.rest.HistoryWebService;
import com.lorrevex.aisteps.ui.communication.AbstractCommunicationActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class ChatHistoryLoadTask extends BaseAsyncTask {

    private static final String logTag = ChatHistoryLoadTask.class.getName();
    @Inject
    protected ChatMessageService chatMessageService;
    @Inject
    protected HistoryWebService historyWebService;

    /**
     * May be null; the subclasses check it before each use.
     */
    public AbstractCommunicationActivity activity;
    /**
     * The reference is final, but subclasses may change the calendar's time through
     * adjustStartTime.
     */
    public final Calendar startTime;

    public ChatHistoryLoadTask(final AbstractCommunicationActivity activity, final Calendar startTime) {
        super(activity);
        this.activity = activity;
        this.startTime = startTime;
    }

    protected abstract Calendar adjustStartTime(final Calendar timeBeforeLastLoadedMessage);

    public List<ChatMessage> loadChatMessages() throws SQLException {
        final Calendar adjustedCal = adjustStartTime(startTime);
        AppLog.debug(logTag, "call() timeToLoadAfter = " + adjustedCal.getTimeInMillis());
        final List<ChatMessage> queriedChatMessages = queryMessages(adjustedCal);
        return queriedChatMessages;
    }

    public void handleLoadedMessages(final List<ChatMessage> messages) throws Exception {

        // Runs the base success handling before the merge.
        super.onSuccess(messages);
        AppLog.debug(logTag, "onSuccess  chatMessages  " + messages.size() + " activity = " + activity);
        final List<ChatMessage> mergedMessages = new ArrayList<ChatMessage>();
        for (final ChatMessage message : messages) {
            // The list added to the adapter holds what findMessage returns for each id, not the
            // loaded objects.
            final ChatMessage foundChatMessage = chatMessageService.findMessage(message.getId());
            AppLog.debug(logTag, "onSuccess history.php first " + message + " |||foundChatMessage = " + foundChatMessage);
            mergedMessages.add(foundChatMessage);
        }
        // The merged list is added only when the chat fragment's view exists; otherwise the loaded
        // page is dropped.
        if (activity != null && activity.getChatFragment() != null && activity.getChatFragment().getView() != null) {
            if (messages != null) {
                activity.getChatFragment().getMessageAdapter().addAll(mergedMessages);
            }
        }
    }

    protected abstract List<ChatMessage> queryMessages(final Calendar cal) throws SQLException;

    @Override
    public Object call() throws SQLException {
        return loadChatMessages();
    }

    @Override
    protected void onException(final Exception ex) {
        super.onException(ex);
        AppLog.logException(logTag, "onException", ex);
    }

    @Override
    public void onSuccess(final Object param) throws Exception {
        // Unchecked cast: call() always returns the List produced by loadChatMessages.
        final List<ChatMessage> chatMessages = (List<ChatMessage>) param;
        this.handleLoadedMessages(chatMessages);
    }

}
