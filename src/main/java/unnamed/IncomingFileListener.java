/*
 * Reacts to events of a file being received. Progress is written to the incoming transfer record,
 * and an error cancels the transfer both in storage and with the peer. A completed file is marked
 * FINISHED, confirmed to the sender and reported to listeners as saved. Every step goes through
 * the FileTransferDbService and FileTransferService given to the constructor, and the db service
 * also fans events out to registered listeners.
 */
package unnamed;

import com.lorrevex.aisteps.db.entity.filetransfer.IncomingFileTransferRecord;
import com.lorrevex.aisteps.filetransfer.FileTransferDbService;
import com.lorrevex.aisteps.filetransfer.FileTransferService;
import com.lorrevex.aisteps.filetransfer.common.entity.ReceivedFileMeta;
import com.lorrevex.aisteps.filetransfer.common.entity.ReceivedFileSessionMeta;
import com.lorrevex.aisteps.ui.communication.chat.list.view.FileTransferState;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;

public final class IncomingFileListener extends FileProgressListenerImpl {

    final FileTransferDbService dbService;
    final FileTransferService fileTransferService;

    public IncomingFileListener(final FileTransferDbService fileTransferDbService, final FileTransferService fileTransferService) {
        this.dbService = fileTransferDbService;
        this.fileTransferService = fileTransferService;
    }

    @Override
    public final void onProgress(final String remoteSipId, final String fileTransferId, final int percentageInt, final TimeLeft progress) {
        AppLog.debug(FileTransferDbService.getTag(), "fileTransferId = " + fileTransferId + " percentageInt = " + percentageInt);

        // Runs on the caller's thread, so the progress write finishes before this callback
        // returns.
        this.dbService.updateIncomingFileTransferProgress(remoteSipId, fileTransferId, percentageInt, progress);
    }

    @Override
    public final void onError(final String remoteSipId, final String fileTransferId, final Exception exception) {
        AppLog.error(FileTransferDbService.getTag(), "handleFileException fileTransferId = " + fileTransferId, exception);

        // The peer to cancel with comes from the stored record, not from remoteSipId; with no
        // record there is no one to notify, so only the session cleanup below runs.
        final IncomingFileTransferRecord incomingFileTransferRecord = this.dbService.getIncomingFileTransferRecord(fileTransferId);
        if (incomingFileTransferRecord != null) {
            this.dbService.cancelIncomingFileTransferById(fileTransferId);
            this.fileTransferService.cancelFileSending(incomingFileTransferRecord.getSipId(), fileTransferId);
            this.dbService.notifyFinished(fileTransferId);
        }
        // Runs whether or not a record was found, so session rows for a failed id are always
        // removed.
        this.dbService.deleteFileSessionRecordsByFileTransferId(fileTransferId);
    }

    @Override
    public final void onMessage(final String remoteSipId, final String fileTransferId, final String fileId) {
        AppLog.debug(FileTransferDbService.getTag(), "handleFileSaved fileTransferId = " + fileTransferId);

        // Marks the transfer FINISHED and returns its record, whose sip id becomes the recipient
        // of the receipt sent below.
        final IncomingFileTransferRecord incomingFileTransferOf = FileTransferDbService.cancelIncomingFileTransferOf(this.dbService, fileTransferId, FileTransferState.FINISHED);

        final Thread thread;
        (thread = new Thread() {
            @Override
            public final void run() {
                super.run();
                final FileTransferService service = fileTransferService;
                final String sipId = incomingFileTransferOf.getSipId();
                final ReceivedFileSessionMeta meta = new ReceivedFileSessionMeta(new ReceivedFileMeta(fileTransferId), fileId);
                AppLog.debug(FileTransferService.TAG, "sendFileReceivedMessage remoteSipId = " + sipId + " fileTransferId = " + fileTransferId);
                try {
                    final String json = service.jsonMapper.writeValueAsString(meta);
                    service.messageSender.sendFileTransferMessage(sipId, json, null);
                } catch (JsonGenerationException e) {
                    AppLog.error(FileTransferService.TAG, "sendTurnConnectionBindComplete", e);
                } catch (JsonMappingException e) {
                    AppLog.error(FileTransferService.TAG, "sendTurnConnectionBindComplete", e);
                } catch (IOException e) {
                    AppLog.error(FileTransferService.TAG, "sendTurnConnectionBindComplete", e);
                }
            }
        }).start();

        this.dbService.notifySaved(fileTransferId);
    }
}
