/*
 * Stores file transfer state in the "file_transfer" database: one table each for incoming records,
 * outgoing records and transfer sessions, all keyed by String. The Guice singleton hands out one
 * lazily created DAO per table and clears all of them in close, so the next request fetches DAOs
 * tied to the reopened helper. Upgrading drops the three tables and rebuilds them empty,
 * discarding every stored record.
 */
package com.lorrevex.aisteps.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lorrevex.aisteps.db.entity.filetransfer.FileTransferSessionRecord;
import com.lorrevex.aisteps.db.entity.filetransfer.IncomingFileTransferRecord;
import com.lorrevex.aisteps.db.entity.filetransfer.OutgoingFileTransferRecord;

import java.sql.SQLException;

import unnamed.AppLog;

@Singleton
public class FileTransferDbHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "file_transfer";

    /**
     * Any change to this number runs onUpgrade on the next open and wipes all transfer records.
     */
    private static final int VERSION = 31;

    private static final String TAG = FileTransferDbHelper.class.getName();

    private Dao<IncomingFileTransferRecord, String> incomingFileTransferRecordStringDao;

    private Dao<OutgoingFileTransferRecord, String> outgoingFileTransferRecordStringDao;

    private Dao<FileTransferSessionRecord, String> fileTransferSessionDao;

    @Inject
    public FileTransferDbHelper(final Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void close() {
        // The base helper is closed first; the cached DAOs are then dropped so none is reused
        // after close.
        super.close();

        outgoingFileTransferRecordStringDao = null;
        incomingFileTransferRecordStringDao = null;
        fileTransferSessionDao = null;
    }

    /**
     * Same lazy pattern for all three getters: getDao is called only while the field is null, and
     * any SQLException reaches the caller.
     */
    public Dao<FileTransferSessionRecord, String> getFileTransferSessionRecordDao() throws SQLException {
        if (fileTransferSessionDao == null) {
            fileTransferSessionDao = getDao(FileTransferSessionRecord.class);
        }

        return fileTransferSessionDao;
    }

    public Dao<IncomingFileTransferRecord, String> getIncomingFileTransferDao() throws SQLException {
        if (incomingFileTransferRecordStringDao == null) {
            incomingFileTransferRecordStringDao = getDao(IncomingFileTransferRecord.class);
        }

        return incomingFileTransferRecordStringDao;
    }

    public Dao<OutgoingFileTransferRecord, String> getOutgoingFileTransferDao() throws SQLException {
        if (outgoingFileTransferRecordStringDao == null) {
            outgoingFileTransferRecordStringDao = getDao(OutgoingFileTransferRecord.class);
        }

        return outgoingFileTransferRecordStringDao;
    }

    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase, final ConnectionSource connectionSource) {
        // All three creates share one try block: if one throws, the tables after it are not
        // created and the error is only logged.
        try {
            TableUtils.createTable(connectionSource, IncomingFileTransferRecord.class);
            TableUtils.createTable(connectionSource, OutgoingFileTransferRecord.class);
            TableUtils.createTable(connectionSource, FileTransferSessionRecord.class);
        } catch (SQLException e) {
            AppLog.error(TAG, "onCreate", e);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) {
        // ignoreErrors is true here. If any table is missing, the remaining drops and the
        // recreate still run.
        try {
            TableUtils.dropTable(connectionSource, IncomingFileTransferRecord.class, true);
            TableUtils.dropTable(connectionSource, OutgoingFileTransferRecord.class, true);
            TableUtils.dropTable(connectionSource, FileTransferSessionRecord.class, true);

            // Forwards through the ORMLite base class to the two-argument onCreate, which rebuilds
            // all three tables.
            onCreate(sqLiteDatabase);
        } catch (SQLException e) {
            AppLog.error(TAG, "onUpgrade", e);
        }
    }
}
