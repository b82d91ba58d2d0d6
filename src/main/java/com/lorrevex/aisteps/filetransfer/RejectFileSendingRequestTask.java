/*
 * Declines one incoming file offer. It builds an AcceptedFileSessionMeta with a single entry,
 * accepted=false, for the stored record's id and sends it to the peer, whose accept handler
 * cancels its outgoing record on seeing that flag. The local incoming record is cancelled only
 * from the send callback's onSuccess, so a message that cannot be sent leaves the record as it
 * was.
 */
package com.lorrevex.aisteps.filetransfer;

import android.text.TextUtils;

import com.lorrevex.aisteps.filetransfer.common.entity.AcceptedFileMeta;
import com.lorrevex.aisteps.filetransfer.common.entity.AcceptedFileSessionMeta;
import com.lorrevex.aisteps.db.entity.filetransfer.IncomingFileTransferRecord;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.MessageCallback;

public final class RejectFileSendingRequestTask implements Runnable {
    final String remoteSipId;
    final String fileTransferId;
    final FileTransferService service;

    public RejectFileSendingRequestTask(FileTransferService fileTransferservice, String remoteSipId, String fileTransferId) {
        service = fileTransferservice;
        this.remoteSipId = remoteSipId;
        this.fileTransferId = fileTransferId;
    }

    public final void run() {
        AppLog.debug(FileTransferService.getTag(), (new StringBuilder("respondToFileSendingRequest remoteSipId = ")).append(remoteSipId).append(" fileTransferId = ").append(fileTransferId).append(" fileAccepted = ").append(false).toString());
        if (!TextUtils.isEmpty(fileTransferId)) {
            // An unknown transfer id leaves nothing to decline, so no message is sent.
            IncomingFileTransferRecord record = service.dbService.getIncomingFileTransferRecord(fileTransferId);
            if (record != null) {
                AcceptedFileSessionMeta fileSessionMeta = new AcceptedFileSessionMeta();
                List<AcceptedFileMeta> acceptedFiles = new ArrayList();
                AcceptedFileMeta acceptedFileMeta = new AcceptedFileMeta();
                acceptedFileMeta.setAccepted(false);
                acceptedFileMeta.setFileTransferId(record.getFileTransferId());
                acceptedFiles.add(acceptedFileMeta);
                fileSessionMeta.setFiles(acceptedFiles);
                String str = null;
                try {
                    str = service.jsonMapper.writeValueAsString(fileSessionMeta);
                } catch (Exception e) {
                    AppLog.error(FileTransferService.getTag(), "respondToFileSendingRequest", e);
                }
                // A null str means serialization failed and was logged above. Nothing is sent, and
                // the record is not cancelled.
                if (!TextUtils.isEmpty(str)) {
                    service.messageSender.sendFileTransferMessage(remoteSipId, str, new MessageCallback() {
                        public final void onSuccess(String messageId) {
                            FileTransferService.getDbService(service).cancelIncomingFileTransferById(fileTransferId);
                        }

                        // Send errors are ignored: the record keeps its current state, and no
                        // retry is made.
                        public final void onError(Throwable e) {
                        }
                    });
                }
            }
        }
    }
}
