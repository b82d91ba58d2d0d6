package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.rest.AvatarService;

/**
 * Own conference message: bubble on the right (the sender name and avatar views are filled too).
 * The avatar service is the injected one of ItemView; the parameter keeps the shape the list
 * views build rows with.
 */
public class ConferenceRightMessageView<T extends ChatMessage> extends ConferenceMessageView<T>
{
    public ConferenceRightMessageView(Context context, AvatarService avatarService, T message)
    {
        super(context, LayoutInflater.from(context), message);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.conference_message_right;
    }

    @Override
    protected int getBubbleBackgroundResId()
    {
        return selected ? R.drawable.chat_bubble_right_selected : R.drawable.chat_bubble_right;
    }
}
