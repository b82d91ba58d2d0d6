package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.db.entity.filetransfer.FileTransferRecord;
import com.lorrevex.aisteps.filetransfer.AcceptFileSendingRequestTask;
import com.lorrevex.aisteps.filetransfer.RejectFileSendingRequestTask;
import com.lorrevex.aisteps.ui.communication.chat.list.view.FileTransferState;

import java.io.File;

/**
 * A file transfer row of a chat list. It listens to the FileTransferDbService for its transfer id
 * and shows the state, the progress with the time left, and, for an incoming request still
 * PENDING, the accept and reject buttons, which start the matching task on the service executor.
 * An outgoing row offers Cancel until its transfer ends; a received file opens on a tap on its name.
 * Listener calls arrive on worker threads and are posted to the row's view.
 */
public abstract class FileTransferItemView<T extends FileTransferMessageItem> extends FileTransferMessageView<T>
        implements FileTransferListener
{
    /**
     * Null while the base constructor runs (applyState is called from there); read only on clicks.
     */
    protected final FileTransferRecord record;
    private TextView stateView;
    private ProgressBar progressView;
    private View acceptButton;
    private View rejectButton;
    /**
     * Set once the row shows FINISHED or CANCELED; progress reported later (the sender's progress
     * goes through the service executor, so it may come after the end) no longer changes it. No
     * initializer, as the base constructor may set it.
     */
    private boolean ended;
    private boolean finished;

    protected FileTransferItemView( Context context, FileTransferRecord record, T item )
    {
        super( context, LayoutInflater.from( context ), null, record, item );
        this.record = record;
    }

    @Override
    public void initViews()
    {
        super.initViews();
        stateView = (TextView) itemView.findViewById( R.id.file_transfer_state );
        progressView = (ProgressBar) itemView.findViewById( R.id.file_transfer_progress );
        acceptButton = itemView.findViewById( R.id.file_transfer_accept );
        rejectButton = itemView.findViewById( R.id.file_transfer_reject );
        if ( acceptButton != null )
        {
            acceptButton.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    fileTransferService.executor.submit( new AcceptFileSendingRequestTask( fileTransferService,
                            record.getSipId(), item.getFileTransferId() ) );
                    // The task writes WAITING without notifying listeners, so the row shows it here.
                    applyState( FileTransferState.WAITING );
                }
            } );
        }
        if ( rejectButton != null )
        {
            rejectButton.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    if ( isOutgoing() )
                    {
                        fileTransferService.executor.submit( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                fileTransferService.cancelFileSending( record.getSipId(), item.getFileTransferId() );
                            }
                        } );
                    }
                    else
                    {
                        fileTransferService.executor.submit( new RejectFileSendingRequestTask( fileTransferService,
                                record.getSipId(), item.getFileTransferId() ) );
                    }
                    applyState( FileTransferState.CANCELED );
                }
            } );
        }
        fileNameView.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                if ( finished && !isOutgoing() )
                {
                    openReceivedFile();
                }
            }
        } );
    }

    /**
     * Whether the row is of a file this user sends: it offers Cancel (instead of accept and
     * reject) until the transfer ends.
     */
    protected boolean isOutgoing()
    {
        return false;
    }

    /** Opens a received file, saved under the transfer destination, with an app for its type. */
    private void openReceivedFile()
    {
        File file = new File( fileTransferService.getDestinationDirectory(), item.getFileName() );
        String type = FormUtils.getMimeType( file.getName() );
        Intent intent = new Intent( Intent.ACTION_VIEW );
        intent.setDataAndType( FileProvider.getUriForFile( viewContext, viewContext.getPackageName() + ".fileprovider", file ),
                TextUtils.isEmpty( type ) ? "*/*" : type );
        intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK );
        try
        {
            viewContext.startActivity( intent );
        }
        catch ( ActivityNotFoundException e )
        {
            CommonUtils.showLongToast( viewContext, e.getMessage() );
        }
    }

    private void show( int stateResId, boolean buttons, boolean progress )
    {
        if ( stateView != null )
        {
            stateView.setText( stateResId );
        }
        setVisible( acceptButton, buttons && !isOutgoing() );
        setVisible( rejectButton, isOutgoing() ? !ended : buttons );
        setVisible( progressView, progress );
        if ( progress )
        {
            progressView.setIndeterminate( true );
        }
    }

    private static void setVisible( View view, boolean visible )
    {
        if ( view != null )
        {
            view.setVisibility( visible ? View.VISIBLE : View.GONE );
        }
    }

    @Override
    protected void showPending()
    {
        show( R.string.file_transfer_pending, true, false );
    }

    @Override
    protected void showWaiting()
    {
        show( R.string.file_transfer_waiting, false, true );
    }

    @Override
    protected void showCanceled()
    {
        ended = true;
        show( R.string.file_transfer_canceled, false, false );
    }

    @Override
    protected void showFinished()
    {
        ended = true;
        finished = true;
        show( R.string.file_transfer_finished, false, false );
    }

    @Override
    public String getFileTransferId()
    {
        return item.getFileTransferId();
    }

    @Override
    public void onStateChanged( final FileTransferState state )
    {
        itemView.post( new Runnable()
        {
            @Override
            public void run()
            {
                applyState( state );
            }
        } );
    }

    @Override
    public void onProgress( final int percentageInt, final TimeLeft progress )
    {
        itemView.post( new Runnable()
        {
            @Override
            public void run()
            {
                if ( ended )
                {
                    return;
                }
                setVisible( acceptButton, false );
                setVisible( rejectButton, isOutgoing() );
                if ( progressView != null )
                {
                    progressView.setVisibility( View.VISIBLE );
                    progressView.setIndeterminate( false );
                    progressView.setProgress( percentageInt );
                }
                if ( stateView != null && progress != null )
                {
                    stateView.setText( viewContext.getString( R.string.file_transfer_time_left, percentageInt,
                            progress.getHours(), progress.getMinutes(), progress.getSeconds() ) );
                }
            }
        } );
    }

    @Override
    public void onFinished()
    {
        itemView.post( new Runnable()
        {
            @Override
            public void run()
            {
                setVisible( progressView, false );
            }
        } );
    }

    @Override
    public void onSaved()
    {
        onStateChanged( FileTransferState.FINISHED );
    }
}
