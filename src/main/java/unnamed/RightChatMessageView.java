package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.rest.AvatarService;

/**
 * Outgoing text message of a one-to-one chat: bubble on the right, with the delivered line for SMS.
 * The avatar service is the injected one of ItemView; the parameter keeps the shape the list
 * views build rows with.
 */
public class RightChatMessageView<T extends ChatMessage> extends TextMessageView<T>
{
    public RightChatMessageView(Context context, AvatarService avatarService, T message)
    {
        super(context, LayoutInflater.from(context), null, message);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.chat_message_right;
    }

    @Override
    protected int getBubbleBackgroundResId()
    {
        return selected ? R.drawable.chat_bubble_right_selected : R.drawable.chat_bubble_right;
    }
}
