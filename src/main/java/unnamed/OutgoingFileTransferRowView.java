package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.db.entity.filetransfer.OutgoingFileTransferRecord;
import com.lorrevex.aisteps.rest.AvatarService;

/**
 * Row of a conference chat for a file this user sends to one member; it names that member. A
 * conference file goes out once per member, each with its own record and row.
 */
public class OutgoingFileTransferRowView<T extends FileTransferMessageItem> extends OutgoingFileTransferItemView<T>
{
    public OutgoingFileTransferRowView( Context context, AvatarService avatarService, OutgoingFileTransferRecord record, T item )
    {
        super( context, avatarService, record, item );
        TextView nameView = (TextView) itemView.findViewById( R.id.conference_message_user_display_name );
        if ( record != null && nameView != null )
        {
            nameView.setVisibility( View.VISIBLE );
            displayNameService.setDisplayName( record.getSipId(), nameView );
        }
    }
}
