/*
 * Accepts one incoming file offer. It marks the stored incoming record WAITING and writes it back
 * through the DAO. It then reads the record again and sends the peer an AcceptedFileSessionMeta
 * holding one entry flagged accepted. The WAITING state has to be stored before the accept goes
 * out, because FileTransferService's request_turn handler prepares only files whose incoming
 * record is WAITING. If no record exists for the id, nothing is updated or sent.
 */
package com.lorrevex.aisteps.filetransfer;

import android.text.TextUtils;

import com.lorrevex.aisteps.db.entity.filetransfer.IncomingFileTransferRecord;
import com.lorrevex.aisteps.filetransfer.common.entity.AcceptedFileMeta;
import com.lorrevex.aisteps.filetransfer.common.entity.AcceptedFileSessionMeta;
import com.lorrevex.aisteps.ui.communication.chat.list.view.FileTransferState;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;

/**
 * Implements Runnable. The constructor only captures the service, the peer and the transfer id,
 * and run does all of the work.
 */
public final class AcceptFileSendingRequestTask implements Runnable {
    final String remoteSipId;
    final String fileTransferId;
    final FileTransferService service;

    public AcceptFileSendingRequestTask(FileTransferService fileTransferservice, String remoteSipId, String fileTransferId) {
        service = fileTransferservice;
        this.remoteSipId = remoteSipId;
        this.fileTransferId = fileTransferId;
    }

    public final void run() {
        AppLog.debug(FileTransferService.getTag(), (new StringBuilder("acceptFileSendingRequest remoteSipId = ")).append(remoteSipId).append(" fileTransferId = ").append(fileTransferId).toString());
        IncomingFileTransferRecord incomingFileTransferRecord = FileTransferService.getDbService(service).getIncomingFileTransferRecord(fileTransferId);
        if (incomingFileTransferRecord != null) {
            // The state is changed in memory first and persisted by the DAO update below. If that
            // update throws SQLException, the error is only logged and the accept message is still
            // sent, so the stored state can stay behind the reply.
            incomingFileTransferRecord.setState(FileTransferState.WAITING);
            FileTransferDbService fileTransferDbService = FileTransferService.getDbService(service);
            try {
                fileTransferDbService.fileTransferDbHelper.getIncomingFileTransferDao().update(incomingFileTransferRecord);
                AppLog.debug(FileTransferDbService.TAG, (new StringBuilder("updateIncomingFileTransferRecord state = ")).append(incomingFileTransferRecord.getState().toString()).append(" id = ").append(incomingFileTransferRecord.getFileTransferId()).toString());
            } catch (SQLException e2) {
                AppLog.error(FileTransferDbService.TAG, (new StringBuilder("updateIncomingFileTransferRecord fileTransferId = ")).append(incomingFileTransferRecord.getFileTransferId()).toString(), e2);
            }
            String str;
            IncomingFileTransferRecord incomingFileTransferRecord2;
            AcceptedFileSessionMeta acceptedFileSessionMeta;
            List acceptedFiles;
            AcceptedFileMeta acceptedFileMeta;
            AppLog.debug(FileTransferService.getTag(), "respondToFileSendingRequest remoteSipId = " + remoteSipId + " fileTransferId = " + fileTransferId + " fileAccepted = " + true);
            if (!TextUtils.isEmpty(fileTransferId)) {
                // The record is read again from the database rather than reused from above. A null
                // result here stops the reply.
                incomingFileTransferRecord2 = service.dbService.getIncomingFileTransferRecord(fileTransferId);
                if (incomingFileTransferRecord2 != null) {
                    acceptedFileSessionMeta = new AcceptedFileSessionMeta();
                    acceptedFiles = new ArrayList();
                    // The reply carries exactly one file entry, with accepted=true and the stored
                    // record's transfer id. The sender's accept handler uses that id to look up
                    // its outgoing record.
                    acceptedFileMeta = new AcceptedFileMeta();
                    acceptedFileMeta.setAccepted(true);
                    acceptedFileMeta.setFileTransferId(incomingFileTransferRecord2.getFileTransferId());
                    acceptedFiles.add(acceptedFileMeta);
                    acceptedFileSessionMeta.setFiles(acceptedFiles);
                    // If serialization fails, str stays null and the empty check below skips the
                    // send. No callback is passed, so this task never sees whether the send
                    // succeeded.
                    str = null;
                    try {
                        str = service.jsonMapper.writeValueAsString(acceptedFileSessionMeta);
                    } catch (Exception e) {
                        AppLog.error(FileTransferService.getTag(), "respondToFileSendingRequest", e);
                    }
                    if (!TextUtils.isEmpty(str)) {
                        service.messageSender.sendFileTransferMessage(remoteSipId, str, null);
                    }
                }
            }
        }
    }
}
