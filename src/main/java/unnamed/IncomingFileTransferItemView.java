package unnamed;

import android.content.Context;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.db.entity.filetransfer.IncomingFileTransferRecord;
import com.lorrevex.aisteps.rest.AvatarService;

/**
 * Row of a one-to-one chat for a file offered by the peer; a PENDING request shows accept and reject.
 */
public class IncomingFileTransferItemView<T extends FileTransferMessageItem> extends FileTransferItemView<T>
{
    public IncomingFileTransferItemView( Context context, AvatarService avatarService, IncomingFileTransferRecord record, T item )
    {
        super( context, record, item );
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.chat_file_transfer_incoming;
    }

    @Override
    protected int getBubbleBackgroundResId()
    {
        return selected ? R.drawable.chat_bubble_left_selected : R.drawable.chat_bubble_left;
    }
}
