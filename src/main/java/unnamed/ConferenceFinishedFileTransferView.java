package unnamed;

import android.content.Context;

import com.lorrevex.aisteps.db.entity.filetransfer.OutgoingFileTransferRecord;
import com.lorrevex.aisteps.rest.AvatarService;

/**
 * Row of a conference chat for a file this user has finished sending to one member. The list picks
 * it for a FINISHED record, so it shows that state from the start and needs no progress.
 */
public class ConferenceFinishedFileTransferView<T extends FileTransferMessageItem> extends OutgoingFileTransferRowView<T>
{
    public ConferenceFinishedFileTransferView( Context context, AvatarService avatarService, OutgoingFileTransferRecord record, T item )
    {
        super( context, avatarService, record, item );
    }
}
