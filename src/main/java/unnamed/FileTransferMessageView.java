/*
 * Message row for a file transfer. It shows the file's base name and renders the transfer state
 * through four abstract hooks that subclasses supply. The constructor injects dependencies and
 * trims any path from the item's file name. It then applies the stored record's state, or CANCELED
 * when no record is given. The class also offers a byte-count formatter with binary units.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.db.entity.filetransfer.FileTransferRecord;
import com.lorrevex.aisteps.filetransfer.FileTransferService;
import com.lorrevex.aisteps.ui.communication.chat.list.view.FileTransferState;

import roboguice.RoboGuice;

public abstract class FileTransferMessageView<T extends FileTransferMessageItem> extends MessageView<T>
{
    private static final String TAG = FileTransferMessageView.class.getName();
    @Inject
    protected            FileTransferService             fileTransferService;
    protected TextView          fileNameView;

    public FileTransferMessageView( Context context, LayoutInflater pLayoutInflater, ViewGroup parent, FileTransferRecord entity, T pMessageEntity )
    {
        super( context, pLayoutInflater, parent, pMessageEntity );
        RoboGuice.injectMembers( context, this );

        String fileName = pMessageEntity.getFileName();
        // Keeps only the part after the last slash, so "dl/docs/a.pdf" becomes "a.pdf".
        if ( fileName.contains("/") )
        {
            fileName = fileName.substring( fileName.lastIndexOf( "/" ) + 1 );
        }
        fileNameView.setText( viewContext.getString( R.string.recipes_the ) + " " + fileName );

        if (entity != null)
        {
            applyState(entity.getState());
        }
        else
        {
            applyState( FileTransferState.CANCELED );
        }
    }

    public static String formatFileSize( long size )
    {
        String hrSize;

        // Values under 1024, including zero and negatives, print as plain bytes. This also keeps
        // exp at 1 or more, so charAt never gets index -1.
        if ( size < 1024 )
        {
            hrSize = size + " B";
        }
        else
        {
            // exp is the largest power of 1024 not above size. For 1536, the log ratio is about
            // 1.06, so exp is 1 and the prefix is K.
            int exp = (int) ( Math.log( size ) / Math.log( 1024.0 ) );
            String prefix = "" + "KMGTPE".charAt( exp - 1 );
            // For 1536, 1536 / 1024 = 1.5, printed as "1.5 KB". The default locale is used, so the
            // decimal mark can be a comma.
            hrSize = String.format( "%.1f %sB", size / Math.pow( 1024.0, exp ), prefix );
        }

        return hrSize;
    }

    protected final void applyState( FileTransferState state )
    {
        switch ( state )
        {
            case PENDING:
                showPending();
                break;
            case WAITING:
                showWaiting();
                break;
            case CANCELED:
                showCanceled();
                break;
            case FINISHED:
                showFinished();
                break;
            // Any other state leaves the view as it is.
            default:
                break;
        }
    }

    protected abstract void showPending();

    protected abstract void showWaiting();

    protected abstract void showCanceled();

    protected abstract void showFinished();

    @Override
    public void initViews()
    {
        super.initViews();
        fileNameView = (TextView) itemView.findViewById( R.id.file_transfer_file_name );
    }
}
