/*
 * Text message row for conference chats that also shows the sender's display name and avatar, both
 * looked up by the message's remote SIP id. The constructor binds the item itself, and both public
 * setItem overloads funnel into the private typed one. As a string-pair listener, it updates the
 * name label when a pair arrives for the same remote id.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.db.entity.messages.ChatMessage;
import com.lorrevex.aisteps.ui.widgets.image.CircleImageView;

abstract public class ConferenceMessageView<T extends ChatMessage> extends TextMessageView implements StringPairListener
{
    private static final String TAG = ConferenceMessageView.class.getSimpleName();
    private             TextView       displayNameView;
    private             CircleImageView avatarView;
    public ConferenceMessageView(Context context, LayoutInflater pLayoutInflater, T pMessageEntity)
    {
        super(context, pLayoutInflater, null, pMessageEntity);
        setItem( pMessageEntity );
    }

    private void setItem( T pMessageEntity )
    {
        super.setItem(pMessageEntity);
        displayNameService.setDisplayName( pMessageEntity.getRemoteSipId(), displayNameView );
        avatarService.setAvatar(pMessageEntity.getRemoteSipId(), avatarView);
    }

    @Override
    public final void onPair( String phoneNumber, String displayName )
    {
        // Only a pair whose number equals this message's remote id changes the label; pairs for
        // other ids are ignored.
        if ( phoneNumber.equals( ((ChatMessage)item).getRemoteSipId() ) )
        {
            displayNameView.setText(displayName);
        }
    }

    @Override
    public final void setItem( ListItem pItem )
    {
        // Both casts are unchecked. An item that is not a ChatMessage fails here with
        // ClassCastException.
        setItem( (T) (ChatMessage) pItem );
    }

    @Override
    public final void setItem( MessageItem pMessageItem )
    {
        setItem( (T) (ChatMessage) pMessageItem );
    }

    @Override
    public final void initViews()
    {
        super.initViews();
        displayNameView = (TextView) itemView.findViewById(R.id.conference_message_user_display_name);
        avatarView = (CircleImageView) itemView.findViewById( R.id.chat_message_avatar );
    }
}
