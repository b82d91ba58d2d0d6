package unnamed;

import com.lorrevex.aisteps.db.entity.messages.ChatMessage;

/**
 * Told which entry of a chat message's long-press menu was picked: edit the message, delete it or
 * delete the whole chat.
 */
public interface ChatMessageMenuListener
{
    void onEditMessage( ChatMessage message );
	void onDeleteMessage(  ChatMessage message );
	void onDeleteChat(  ChatMessage message );
}
