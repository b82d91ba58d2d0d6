/*
 * Keeps the database side of file transfers: session rows, incoming-file rows and outgoing-file
 * rows, all reached through DAOs from the injected FileTransferDbHelper and matched on the
 * sessionId or fileTransferId column. State and progress changes are written to the row first and
 * then passed to listeners through the notify methods inherited from FileTransferNotifier, which
 * are skipped when an earlier step throws. Database errors are caught and logged, so lookups
 * return null, creates return false, and updates or deletes do nothing. The meta-list builders
 * join a session's files with their stored rows and wrap each in a sender or receiver meta with a
 * listener bound to this service.
 */
package com.lorrevex.aisteps.filetransfer;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.lorrevex.aisteps.db.entity.filetransfer.FileTransferSessionRecord;
import com.lorrevex.aisteps.db.entity.filetransfer.IncomingFileTransferRecord;
import com.lorrevex.aisteps.db.entity.filetransfer.OutgoingFileTransferRecord;
import com.lorrevex.aisteps.db.helper.FileTransferDbHelper;
import com.lorrevex.aisteps.filetransfer.common.entity.FileTurnMeta;
import com.lorrevex.aisteps.filetransfer.common.entity.FileTurnSessionMeta;
import com.lorrevex.aisteps.filetransfer.common.entity.ReceiverFileMeta;
import com.lorrevex.aisteps.filetransfer.common.entity.SenderFileMeta;
import com.lorrevex.aisteps.ui.communication.chat.list.view.FileTransferState;

import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileTransferNotifier;
import unnamed.IncomingFileListener;
import unnamed.AppLog;
import unnamed.OutgoingFileListener;
import unnamed.TimeLeft;

/**
 * FileTransferDbService class. It stores incoming, outgoing and session file
 * transfer records in the file transfer database and notifies the listeners
 * about state and progress changes.
 */
@Singleton
public class FileTransferDbService extends FileTransferNotifier {

    static final String TAG = FileTransferDbService.class.getName();
    /**
     * Injected by Guice after construction, so it is null until injection has run. Every database
     * method here goes through it.
     */
    @Inject
    FileTransferDbHelper fileTransferDbHelper;
    @Inject
    private Context context;

    public static String getTag() {
        return TAG;
    }


    /**
     * Static entry point that forwards to the private cancel on the given instance. Callers
     * outside the class can choose the state to write, instead of the fixed CANCELED used by
     * cancelOutgoingFileTransferById.
     */
    public static void cancelOutgoingFileTransferOf(FileTransferDbService fileTransferDbService, String fileTransferId, FileTransferState canceled) {
        fileTransferDbService.cancelOutgoingFileTransfer(fileTransferId, canceled);
    }

    /**
     * Same as above for incoming transfers, and it also returns the record re-read after the
     * update, or null.
     */
    public static IncomingFileTransferRecord cancelIncomingFileTransferOf(FileTransferDbService fileTransferDbService, String fileTransferId, FileTransferState canceled) {
        return fileTransferDbService.cancelIncomingFileTransfer(fileTransferId, canceled);
    }

    /**
     * Writes the new state to every incoming row whose fileTransferId matches, notifies listeners,
     * then re-reads the row so the caller sees the stored state. Returns null on SQLException or
     * when no row exists.
     */
    private IncomingFileTransferRecord cancelIncomingFileTransfer(String fileTransferId,
                                                                  FileTransferState state) {
        IncomingFileTransferRecord ift = null;

        try {
            Dao<IncomingFileTransferRecord, String> dao = fileTransferDbHelper
                    .getIncomingFileTransferDao();
            UpdateBuilder<IncomingFileTransferRecord, String> builder = dao
                    .updateBuilder();
            Where<IncomingFileTransferRecord, String> where = builder.where();
            where.eq("fileTransferId", fileTransferId);

            builder.updateColumnValue("state", state);
            PreparedUpdate<IncomingFileTransferRecord> info = builder
                    .prepare();
            // The updated-row count is not checked, so listeners are notified even when no row
            // matched the id.
            dao.update(info);

            notifyStateChanged(state, fileTransferId);

            // The re-read happens after notifying and goes through the lookup below, which returns
            // only the first matching row.
            ift = getIncomingFileTransferRecord(fileTransferId);
        } catch (SQLException e) {
            AppLog.error(TAG, "cancelIncomingFileTransfer", e);
        }

        return ift;
    }

    /**
     * Cancels outgoing file transfer with the provided state.
     *
     * @param fileTransferId the fileTransferId
     * @param state          the new state
     */
    private void cancelOutgoingFileTransfer(String fileTransferId, FileTransferState state) {
        // Same state update as for incoming transfers, on the outgoing table, without re-reading
        // the row.
        try {
            Dao<OutgoingFileTransferRecord, String> dao = fileTransferDbHelper
                    .getOutgoingFileTransferDao();
            UpdateBuilder<OutgoingFileTransferRecord, String> builder = dao
                    .updateBuilder();
            Where<OutgoingFileTransferRecord, String> where = builder.where();
            where.eq("fileTransferId", fileTransferId);

            builder.updateColumnValue("state", state);
            PreparedUpdate<OutgoingFileTransferRecord> info = builder
                    .prepare();
            dao.update(info);

            notifyStateChanged(state, fileTransferId);
        } catch (SQLException e) {
            AppLog.error(TAG, "cancelOutgoingFileTransfer", e);
        }
    }

    /**
     * Gets receiver file meta list from file turn session meta.
     *
     * @param fileTurnSessionMeta the file turn session meta
     * @param context             the file transfer service
     * @return the receiver file meta list
     */
    public final List<ReceiverFileMeta> getReceiverFileMetaList(FileTurnSessionMeta fileTurnSessionMeta,
                                                                FileTransferService context) throws SQLException {
        // Stays null when the session meta or its file list is null, so callers must tell null
        // (nothing to read) apart from an empty list (no usable records).
        List<ReceiverFileMeta> receiverFileMetas = null;
        if (fileTurnSessionMeta != null && fileTurnSessionMeta.getFiles() != null) {
            receiverFileMetas = new ArrayList<ReceiverFileMeta>();
            for (FileTurnMeta ftm : fileTurnSessionMeta.getFiles()) {
                ReceiverFileMeta receiverFileMeta = null;
                AppLog.debug(TAG, "getReceiverFileMetaListFromFileTurnSessionMeta getFileTransferId = " + ftm.getFileTransferId());
                IncomingFileTransferRecord ifr = getIncomingFileTransferRecord(ftm
                        .getFileTransferId());
                // Only records already marked processed become receiver metas. For example, three
                // files where one has no record and one is unprocessed give a list of one.
                if (ifr != null && ifr.isProcessed()) {
                    receiverFileMeta = new ReceiverFileMeta(ftm, ifr.getFileName(),
                            ifr.getFileSize(), new IncomingFileListener(this, context));
                } else {
                    AppLog.debug(TAG, "Did not find an incoming file transfer record for fileTransferId = " + ftm.getFileTransferId());
                }
                if (receiverFileMeta != null)
                    receiverFileMetas.add(receiverFileMeta);
            }
        }


        return receiverFileMetas;
    }

    /**
     * Gets sender file meta list from file turn session meta.
     *
     * @param fileTurnSessionMeta the file turn session meta
     * @param fileTransferId      the id passed on when file sending is cancelled
     * @param context             the file transfer service
     * @return the sender file meta list
     */
    public final List<SenderFileMeta> getSenderFileMetaList(FileTurnSessionMeta fileTurnSessionMeta,
                                                            String fileTransferId, FileTransferService context) {

        List<SenderFileMeta> senderFileMetas = null;

        if (fileTurnSessionMeta != null && fileTurnSessionMeta.getFiles() != null) {
            senderFileMetas = new ArrayList<SenderFileMeta>();
            for (FileTurnMeta ftm : fileTurnSessionMeta.getFiles()) {
                // Each file has its own try, so one failure does not stop the remaining files.
                try {
                    AppLog.debug(TAG, "getSenderFileMetaFromFileMeta getFileTransferId = " + ftm.getFileTransferId());
                    SenderFileMeta senderFileMeta = null;
                    OutgoingFileTransferRecord ofr = getOutgoingFileTransferRecord(ftm.getFileTransferId());
                    // A file with no outgoing record is skipped silently, without cancelling it.
                    if (ofr != null) {
                        senderFileMeta = new SenderFileMeta(ftm, ofr.getFilePath(), new OutgoingFileListener(this, context));
                    }
                    if (senderFileMeta != null)
                        senderFileMetas.add(senderFileMeta);
                } catch (Exception e) {
                    AppLog.error(TAG, "getSenderFileMetaListFromFileTurnSessionMeta prepareFileClients", e);
                    // Any exception while building one sender meta, such as from the
                    // SenderFileMeta constructor, cancels just that file through the service. The
                    // call uses both the id passed in and the file's own id, and then the loop
                    // moves on.
                    context.cancelFileSending(fileTransferId, ftm.getFileTransferId());
                }

            }
        }

        return senderFileMetas;
    }

    /**
     * Gets the outgoing file transfer records of the given session records.
     *
     * @param fileTransferSessionRecords the file transfer session records
     * @return the outgoing file transfer records
     */
    public final List<OutgoingFileTransferRecord> getOutgoingFileTransferRecords(
            List<FileTransferSessionRecord> fileTransferSessionRecords) {
        // Null in gives null out. Session rows whose fileTransferId has no outgoing record are
        // left out, so the result can be shorter than the input.
        List<OutgoingFileTransferRecord> outgoingFileTransferRecords = null;
        if (fileTransferSessionRecords != null) {
            outgoingFileTransferRecords = new ArrayList<OutgoingFileTransferRecord>();
            OutgoingFileTransferRecord ofr = null;
            for (FileTransferSessionRecord ftsr : fileTransferSessionRecords) {
                ofr = getOutgoingFileTransferRecord(ftsr.getFileTransferId());
                if (ofr != null) {
                    outgoingFileTransferRecords.add(ofr);
                }
            }
        }
        return outgoingFileTransferRecords;
    }

    /**
     * Gets sender file meta list from out going file transfer records.
     *
     * @param outgoingFileTransferRecords the out going file transfer records
     * @param context                     the file transfer service
     * @return the sender file meta list
     */
    public final List<SenderFileMeta> getSenderFileMetaListFromRecords(
            List<OutgoingFileTransferRecord> outgoingFileTransferRecords,
            FileTransferService context) {
        SenderFileMeta senderFileMeta = null;
        // Always returns a list, empty when the input is null, unlike the other list builders
        // here.
        List<SenderFileMeta> senderFileMetas = new ArrayList<SenderFileMeta>();
        if (outgoingFileTransferRecords != null) {
            for (OutgoingFileTransferRecord ofr : outgoingFileTransferRecords) {
                try {
                    // Builds the meta from the stored id and path rather than from a session meta.
                    // A FileNotFoundException drops only that record, with a log entry and no
                    // cancel call.
                    senderFileMeta = new SenderFileMeta(ofr.getFileTransferId(), ofr.getFilePath(),
                            new OutgoingFileListener(this, context));
                    senderFileMetas.add(senderFileMeta);
                } catch (FileNotFoundException e) {
                    AppLog.error(TAG, "getSenderFileMetaFromOutgoinFileTransferRecords", e);
                }
            }
        }


        return senderFileMetas;
    }

    /**
     * Gets the incoming file transfer record with the given file transfer id.
     *
     * @param fileTransferId the file transfer id
     * @return the incoming file transfer record, or null if none was found
     */
    public final IncomingFileTransferRecord getIncomingFileTransferRecord(final String fileTransferId) {
        // Null both when no row matches and when the query fails, so callers cannot tell these
        // apart.
        IncomingFileTransferRecord incomingFileTransferRecord = null;
        try {
            Dao<IncomingFileTransferRecord, String> dao = fileTransferDbHelper.getIncomingFileTransferDao();
            QueryBuilder<IncomingFileTransferRecord, String> builder = dao.queryBuilder();
            Where<IncomingFileTransferRecord, String> where = builder.where();
            where.eq("fileTransferId", fileTransferId);
            PreparedQuery<IncomingFileTransferRecord> pquery = builder.prepare();
            // queryForFirst gives the first row matching the id, or null if there is none.
            incomingFileTransferRecord = dao.queryForFirst(pquery);
        } catch (SQLException e) {
            AppLog.error(TAG, "getIncomingFileTransferRecordByFileTransferId fileTransferId = " + fileTransferId, e);
        }
        return incomingFileTransferRecord;
    }

    /**
     * Saves progressInt into the fileProgress column. The TimeLeft value is only passed on to
     * listeners, not stored.
     */
    public final void updateIncomingFileTransferProgress(
            String sessionId, String fileTransferId, int progressInt,
            TimeLeft progress) {
        try {
            Dao<IncomingFileTransferRecord, String> dao = fileTransferDbHelper
                    .getIncomingFileTransferDao();
            UpdateBuilder<IncomingFileTransferRecord, String> builder = dao
                    .updateBuilder();
            builder.updateColumnValue("fileProgress", progressInt);
            Where<IncomingFileTransferRecord, String> where = builder.where();
            where.eq("fileTransferId", fileTransferId);
            PreparedUpdate<IncomingFileTransferRecord> info = builder
                    .prepare();
            dao.update(info);
            AppLog.debug(TAG, "updateIncomingFileTransferProgress progressInt = " + progressInt);
            // Listeners hear the progress only after the update ran without error.
            notifyProgress(sessionId, fileTransferId, progressInt, progress);
        } catch (SQLException e) {
            AppLog.error(TAG, "updateIncomingFileTransferProgress", e);
        }
    }

    /**
     * Returns true when OrmLite reports at least one row created, and false on zero rows or on
     * SQLException. The three create methods differ only in their table.
     */
    public final boolean createFileTransferSessionRecord(FileTransferSessionRecord fileTransferSessionRecord) {
        boolean result = false;
        try {
            Dao<FileTransferSessionRecord, String> fileTransferSessionRecordDao
                    = fileTransferDbHelper.getFileTransferSessionRecordDao();
            result = fileTransferSessionRecordDao.create(fileTransferSessionRecord) > 0;
        } catch (SQLException e) {
            AppLog.error(TAG, "createFileTransferSessionRecord", e);
        }
        return result;
    }

    public final boolean createIncomingFileTransferRecord(IncomingFileTransferRecord incomingFileTransferRecord) {
        boolean result = false;
        try {
            Dao<IncomingFileTransferRecord, String> incomingFileTransferDao
                    = fileTransferDbHelper.getIncomingFileTransferDao();
            result = incomingFileTransferDao.create(incomingFileTransferRecord) > 0;
        } catch (SQLException e) {
            AppLog.error(TAG, "createIncomingFileTransferRecord", e);
        }
        return result;
    }

    public final boolean createOutgoingFileTransferRecord(OutgoingFileTransferRecord outgoingFileTransferRecord) {
        boolean result = false;
        try {
            Dao<OutgoingFileTransferRecord, String> outgoingFileTransferDao
                    = fileTransferDbHelper.getOutgoingFileTransferDao();
            result = outgoingFileTransferDao.create(outgoingFileTransferRecord) > 0;
        } catch (SQLException e) {
            AppLog.error(TAG, "createOutgoingFileTransferRecord", e);
        }
        return result;
    }

    /**
     * Finds rows like the example object: queryForMatching ANDs together each field of it that is
     * not at its default value, such as null, 0 or false. Returns null on error.
     */
    public final List<FileTransferSessionRecord> getFileTransferSessionRecords(
            FileTransferSessionRecord fileTransferSessionRecord) {
        List<FileTransferSessionRecord> fileTransferSessionRecords = null;
        try {
            Dao<FileTransferSessionRecord, String> fileTransferSessionRecordDao
                    = fileTransferDbHelper.getFileTransferSessionRecordDao();
            fileTransferSessionRecords = fileTransferSessionRecordDao.queryForMatching(fileTransferSessionRecord);
        } catch (SQLException e) {
            AppLog.error(TAG, "getFileTransferSessionRecords", e);
        }
        return fileTransferSessionRecords;
    }

    public final List<IncomingFileTransferRecord> getIncomingFileTransferRecords(
            IncomingFileTransferRecord incomingFileTransferRecord) {
        List<IncomingFileTransferRecord> incomingFileTransferRecords = null;
        try {
            Dao<IncomingFileTransferRecord, String> incomingFileTransferDao
                    = fileTransferDbHelper.getIncomingFileTransferDao();
            incomingFileTransferRecords = incomingFileTransferDao.queryForMatching(incomingFileTransferRecord);
        } catch (SQLException e) {
            AppLog.error(TAG, "getIncomingFileTransferRecords", e);
        }
        return incomingFileTransferRecords;
    }

    /**
     * Removes every session row of the session. Failures are only logged, so callers cannot tell
     * whether anything was deleted.
     */
    public final void deleteFileSessionRecordsBySessionId(String sessionId) {
        try {
            Dao<FileTransferSessionRecord, String> fileTransferSessionRecordDao =
                    fileTransferDbHelper.getFileTransferSessionRecordDao();
            DeleteBuilder<FileTransferSessionRecord, String> builder = fileTransferSessionRecordDao.deleteBuilder();
            builder.where().eq("sessionId", sessionId);
            builder.delete();
        } catch (SQLException e) {
            AppLog.error(TAG, "deleteFileSessionRecordsBySessionId", e);
        }
    }

    /**
     * Mirror of the incoming progress update for the outgoing table, without the debug log.
     */
    public final void updateOutgoingFileTransferProgress(String sessionId, String fileTransferId, int progressInt, TimeLeft progress) {
        try {
            Dao<OutgoingFileTransferRecord, String> dao = fileTransferDbHelper
                    .getOutgoingFileTransferDao();
            UpdateBuilder<OutgoingFileTransferRecord, String> builder = dao
                    .updateBuilder();
            builder.updateColumnValue("fileProgress", progressInt);
            Where<OutgoingFileTransferRecord, String> where = builder.where();
            where.eq("fileTransferId", fileTransferId);
            PreparedUpdate<OutgoingFileTransferRecord> info = builder
                    .prepare();
            dao.update(info);
            notifyProgress(sessionId, fileTransferId, progressInt, progress);
        } catch (SQLException e) {
            AppLog.error(TAG, "updateOutgoingFileTransferProgress", e);
        }
    }

    /**
     * Removes all session rows that refer to the given file, in any session.
     */
    public final void deleteFileSessionRecordsByFileTransferId(String fileTransferId) {
        try {
            Dao<FileTransferSessionRecord, String> fileTransferSessionRecordDao =
                    fileTransferDbHelper.getFileTransferSessionRecordDao();
            DeleteBuilder<FileTransferSessionRecord, String> builder = fileTransferSessionRecordDao.deleteBuilder();
            builder.where().eq("fileTransferId", fileTransferId);
            builder.delete();
        } catch (SQLException e) {
            AppLog.error(TAG, "deleteFileSessionRecordsByFileTransferId", e);
        }
    }

    /**
     * Returns all session rows for the session, an empty list when there are none, or null when
     * the query fails.
     */
    public final List<FileTransferSessionRecord> getFileTransferSessionRecordsBySessionId(String sessionId) {
        AppLog.debug(TAG, "getFileTransferSessionRecordsFromSessionId sessionId = " + sessionId);
        List<FileTransferSessionRecord> fileTransferSessionRecords = null;
        try {
            Dao<FileTransferSessionRecord, String> fileTransferSessionRecordDao =
                    fileTransferDbHelper.getFileTransferSessionRecordDao();
            QueryBuilder<FileTransferSessionRecord, String> builder = fileTransferSessionRecordDao.queryBuilder();
            Where<FileTransferSessionRecord, String> where = builder.where();
            where.eq("sessionId", sessionId);
            fileTransferSessionRecords = fileTransferSessionRecordDao.query(builder.prepare());
        } catch (SQLException e) {
            AppLog.error(TAG, "getFileTransferSessionRecordsFromSessionId", e);
        }
        return fileTransferSessionRecords;
    }

    /**
     * Same lookup as getIncomingFileTransferRecord, on the outgoing table. The result, possibly
     * null, is also logged.
     */
    public final OutgoingFileTransferRecord getOutgoingFileTransferRecord(String fileTransferId) {
        OutgoingFileTransferRecord outgoingFileTransferRecord = null;
        try {
            Dao<OutgoingFileTransferRecord, String> outgoingFileTransferDao = fileTransferDbHelper.getOutgoingFileTransferDao();
            QueryBuilder<OutgoingFileTransferRecord, String> builder = outgoingFileTransferDao.queryBuilder();
            Where<OutgoingFileTransferRecord, String> where = builder.where();
            where.eq("fileTransferId", fileTransferId);
            outgoingFileTransferRecord = outgoingFileTransferDao.queryForFirst(builder.prepare());
            AppLog.debug(TAG, "getOutgoingFileTransferRecord getFileTransferId = " + fileTransferId + " outgoingFileTransferRecord = " + outgoingFileTransferRecord);
        } catch (SQLException e) {
            AppLog.error(TAG, "getOutgoingFileTransferRecord", e);
        }
        return outgoingFileTransferRecord;
    }

    /**
     * Uses the fixed CANCELED state and discards the re-read record that the private cancel
     * returns.
     */
    public final void cancelIncomingFileTransferById(String fileTransferId) {
        cancelIncomingFileTransfer(fileTransferId, FileTransferState.CANCELED);
    }

    /**
     * Uses the fixed CANCELED state for an outgoing transfer.
     */
    public final void cancelOutgoingFileTransferById(String fileTransferId) {
        cancelOutgoingFileTransfer(fileTransferId, FileTransferState.CANCELED);
    }
}
