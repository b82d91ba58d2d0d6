/*
 * List adapter restricted to chat message items, built through the parent adapter's no-argument
 * constructor.
 */
package unnamed;

import android.content.Context;

import com.lorrevex.aisteps.db.entity.messages.ChatMessage;

public class ChatMessageAdapter<T extends ChatMessage> extends CustomListAdapter<T>
{
	private final static String TAG = ChatMessageAdapter.class.getName();

    public ChatMessageAdapter( Context context )
    {
        super();
    }
}
