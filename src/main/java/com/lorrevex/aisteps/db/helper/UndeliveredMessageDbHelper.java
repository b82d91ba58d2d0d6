/*
 * Opens the "undelivered_messages" SQLite database through OrmLite with two tables, undelivered
 * messages and SIP headers, and hands out one cached UndeliveredMessageDAO that works over both.
 * close() clears the cache, and any VERSION change empties both tables through onUpgrade.
 */
package com.lorrevex.aisteps.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lorrevex.aisteps.db.dao.UndeliveredMessageDAO;
import com.lorrevex.aisteps.db.entity.messages.SipHeader;
import com.lorrevex.aisteps.db.entity.messages.UndeliveredMessage;

import java.sql.SQLException;

import unnamed.AppLog;

@Singleton
public class UndeliveredMessageDbHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = UndeliveredMessageDbHelper.class.getName();

    private static final String DB_NAME = "undelivered_messages";
    private static final int VERSION = 18;
    private UndeliveredMessageDAO undeliveredMessages;

    @Inject
    public UndeliveredMessageDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void close() {
        super.close();
        undeliveredMessages = null;
    }

    public UndeliveredMessageDAO getUndeliveredMessageDao() throws SQLException {
        if (undeliveredMessages == null) {
            // Built on first call from the connection source plus the base getDao for SipHeader,
            // so the message DAO reaches the header table too. It is reused until close().
            undeliveredMessages = new UndeliveredMessageDAO(getConnectionSource(), UndeliveredMessage.class, getDao(SipHeader.class));
            return undeliveredMessages;
        } else {
            return undeliveredMessages;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // If the message table fails, the header table is not attempted and the error is only
            // logged.
            TableUtils.createTable(connectionSource, UndeliveredMessage.class);
            TableUtils.createTable(connectionSource, SipHeader.class);
        } catch (SQLException sqlex) {
            AppLog.error(TAG, "onCreate", sqlex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {
        try {
            // Drops both tables with errors ignored, whatever the old version, then rebuilds them
            // empty through the base one-argument onCreate.
            TableUtils.dropTable(connectionSource, UndeliveredMessage.class, true);
            TableUtils.dropTable(connectionSource, SipHeader.class, true);
            onCreate(db);
        } catch (SQLException sqlex) {
            AppLog.error(TAG, "onUpgrade error", sqlex);
        }
    }

}
