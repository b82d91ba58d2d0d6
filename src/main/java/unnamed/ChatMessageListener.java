/*
 * Callback that is handed a ChatMessage through onChatMessage.
 */
package unnamed;

import com.lorrevex.aisteps.db.entity.messages.ChatMessage;

public interface ChatMessageListener {
    void onChatMessage(ChatMessage chatMessage);
}
