package unnamed;

import com.lorrevex.aisteps.db.entity.messages.ChatMessage;

/**
 * Told which entry of a chat message's long-press menu was picked: edit (onMessageAdded), delete
 * (onMessageChanged) or remove all of the chat (onMessageRemoved).
 */
public interface ChatMessageMenuListener
{
    void onMessageAdded( ChatMessage message );
	void onMessageChanged(  ChatMessage message );
	void onMessageRemoved(  ChatMessage message );
}
