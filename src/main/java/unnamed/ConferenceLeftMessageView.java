package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.rest.AvatarService;

/**
 * Conference message from another member: sender name and avatar, bubble on the left.
 * The avatar service is the injected one of ItemView; the parameter keeps the shape the list
 * views build rows with.
 */
public class ConferenceLeftMessageView<T extends ChatMessage> extends ConferenceMessageView<T>
{
    public ConferenceLeftMessageView(Context context, AvatarService avatarService, T message)
    {
        super(context, LayoutInflater.from(context), message);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.conference_message_left;
    }

    @Override
    protected int getBubbleBackgroundResId()
    {
        return selected ? R.drawable.chat_bubble_left_selected : R.drawable.chat_bubble_left;
    }
}
