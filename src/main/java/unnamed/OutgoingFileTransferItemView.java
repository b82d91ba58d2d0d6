package unnamed;

import android.content.Context;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.db.entity.filetransfer.OutgoingFileTransferRecord;
import com.lorrevex.aisteps.rest.AvatarService;

/**
 * Row of a one-to-one chat for a file this user sends.
 */
public class OutgoingFileTransferItemView<T extends FileTransferMessageItem> extends FileTransferItemView<T>
{
    public OutgoingFileTransferItemView( Context context, AvatarService avatarService, OutgoingFileTransferRecord record, T item )
    {
        super( context, record, item );
    }

    @Override
    protected boolean isOutgoing()
    {
        return true;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.chat_file_transfer_outgoing;
    }

    @Override
    protected int getBubbleBackgroundResId()
    {
        return selected ? R.drawable.chat_bubble_right_selected : R.drawable.chat_bubble_right;
    }
}
