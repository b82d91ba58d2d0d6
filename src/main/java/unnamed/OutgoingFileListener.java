/*
 * Reacts to events of a file being sent. Progress is stored on the outgoing transfer record, and
 * an error cancels the transfer in storage and with the peer. Completion marks the record
 * FINISHED, notifies listeners that the file is saved and deletes its session rows.
 */
package unnamed;

import com.lorrevex.aisteps.db.entity.filetransfer.OutgoingFileTransferRecord;
import com.lorrevex.aisteps.filetransfer.FileTransferDbService;
import com.lorrevex.aisteps.filetransfer.FileTransferService;
import com.lorrevex.aisteps.ui.communication.chat.list.view.FileTransferState;

public final class OutgoingFileListener extends FileProgressListenerStub {
    private final FileTransferService fileTransferService;
    final FileTransferDbService dbService;

    public OutgoingFileListener(final FileTransferDbService fileTransferDbService, final FileTransferService fileTransferService) {
        this.dbService = fileTransferDbService;
        this.fileTransferService = fileTransferService;
    }

    @Override
    public final void onProgress(final String remoteSipId, final String fileTransferId, final int percentageInt, final TimeLeft progress) {
        AppLog.debug(FileTransferDbService.getTag(), "remoteSipId = " + remoteSipId + " fileTransferId = " + fileTransferId + " percentageInt = " + percentageInt);
        // The database write is handed to the service executor, so it happens after this method
        // returns and off the thread that reported progress; the parameters are final so the
        // Runnable can capture them.
        this.fileTransferService.executor.submit(new Runnable() {
            @Override
            public final void run() {
                OutgoingFileListener.this.dbService.updateOutgoingFileTransferProgress(remoteSipId, fileTransferId, percentageInt, progress);
            }
        });
    }

    @Override
    public final void onError(final String remoteSipId, final String fileTransferId, final Exception exception) {
        AppLog.error(FileTransferDbService.getTag(), "handleFileException fileTransferId = " + fileTransferId, exception);
        // The peer id comes from the stored record rather than remoteSipId; with no record,
        // nothing is cancelled or notified.
        final OutgoingFileTransferRecord outgoingFileTransferRecord = OutgoingFileListener.this.dbService.getOutgoingFileTransferRecord(fileTransferId);

        if (outgoingFileTransferRecord != null) {
            OutgoingFileListener.this.dbService.cancelOutgoingFileTransferById(fileTransferId);
            OutgoingFileListener.this.fileTransferService.cancelFileSending(outgoingFileTransferRecord.getSipId(), fileTransferId);
            OutgoingFileListener.this.dbService.notifyFinished(fileTransferId);
        }
    }

    @Override
    public final void onMessage(final String remoteSipId, final String fileTransferId, final String fileId) {
        AppLog.debug(FileTransferDbService.getTag(), "handleFileSaved fileTransferId = " + fileTransferId);
        FileTransferDbService.cancelOutgoingFileTransferOf(OutgoingFileListener.this.dbService, fileTransferId, FileTransferState.FINISHED);
        OutgoingFileListener.this.dbService.notifySaved(fileTransferId);
        // Session rows are deleted only after listeners have been told the file is saved.
        this.dbService.deleteFileSessionRecordsByFileTransferId(fileTransferId);
    }
}
