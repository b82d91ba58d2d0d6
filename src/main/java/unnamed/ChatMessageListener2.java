package unnamed;

import com.lorrevex.aisteps.db.entity.messages.ChatMessage;

/**
 * Callbacks for additions, changes and removals of single chat messages.
 */
public interface ChatMessageListener2
{
    void onMessageAdded( ChatMessage message );
	void onMessageChanged(  ChatMessage message );
	void onMessageRemoved(  ChatMessage message );
}
