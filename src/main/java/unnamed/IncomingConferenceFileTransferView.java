package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.db.entity.filetransfer.IncomingFileTransferRecord;
import com.lorrevex.aisteps.rest.AvatarService;

/**
 * Row of a conference chat for a file offered by a member; it also names the sending member.
 */
public class IncomingConferenceFileTransferView<T extends FileTransferMessageItem> extends IncomingFileTransferItemView<T>
{
    public IncomingConferenceFileTransferView( Context context, AvatarService avatarService, IncomingFileTransferRecord record, T item )
    {
        super( context, avatarService, record, item );
        TextView nameView = (TextView) itemView.findViewById( R.id.conference_message_user_display_name );
        if ( nameView != null )
        {
            nameView.setVisibility( View.VISIBLE );
            displayNameService.setDisplayName( item.getRemoteSipId(), nameView );
        }
    }
}
