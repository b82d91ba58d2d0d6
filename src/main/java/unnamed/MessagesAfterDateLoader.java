/*
 * Loads chat messages from a start time by querying the local database. When that query yields any
 * rows, it merges them with the parent's remote result. The merge removes duplicates through a
 * HashSet, so it relies on ChatMessage equality and hashing, then sorts by the messages' natural
 * order. With no local rows, or with a failed query that is logged, it returns the parent's result
 * unchanged. call simply returns this load.
 */
package unnamed;

import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.ui.communication.AbstractCommunicationActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads messages from the database and merges them with the messages from rest.
 */
public class MessagesAfterDateLoader extends PullHistoryTask
{
	private static final String TAG = MessagesAfterDateLoader.class.getName();

	public MessagesAfterDateLoader( AbstractCommunicationActivity activity, final Calendar startTime )
	{
		super( activity, startTime );
	}

    @Override
    public final List<ChatMessage> loadChatMessages() throws SQLException
    {
        List<ChatMessage> messagesFromDb = null;
        try
        {
            // A SQLException here is logged and treated like an empty result, not rethrown.
            messagesFromDb = queryMessages( startTime );
        }
        catch (SQLException sqle)
        {
            AppLog.error(TAG, "Could not execute find for messages after date", sqle);
        }

        List<ChatMessage> messages;
        if ( messagesFromDb != null && messagesFromDb.size() > 0 )
        {
            // merge the messages from rest with those from the database
            List<ChatMessage> messagesFromRest = super.loadChatMessages();

            // Messages present in both sources collapse to one entry. The database copy survives,
            // because HashSet.addAll keeps an equal element already present.
            Set<ChatMessage> messageSet = new HashSet<>();
            messageSet.addAll( messagesFromDb );
            AppLog.info(TAG, (Object) ("messagesFromRest = " + messagesFromRest));
            if (messagesFromRest != null)
            {
                messageSet.addAll(messagesFromRest);
            }

            AppLog.debug( TAG, "Loadded messages calendar gmt = " + startTime.getTime().toGMTString()
                    + " from rest = " + ( messagesFromRest != null ? messagesFromRest.size() : 0 )
                    + " from db = " + messagesFromDb.size()
                    + " messageSet = " + messageSet.size() );

            messages = new ArrayList<>( messageSet );
            // Sorting relies on ChatMessage's natural ordering; the set itself has no order.
            Collections.sort( messages );
        }
        else
        {
            // delegate to the default implementation
            messages = super.loadChatMessages();
        }

        return messages;
    }

    @Override
    public Object call() throws SQLException
    {
        return loadChatMessages();
    }
}
