/*
 * Opens the "recents" SQLite database through OrmLite and hands out data-access objects for its
 * five tables: chat, call and contact events, plus the new-call and new-contact id tables. Each
 * getter builds its DAO on first use and caches it in a field, and close() clears those fields so
 * the next call builds a fresh one. onCreate builds all five tables. Any change of VERSION makes
 * onUpgrade drop and rebuild them, so stored rows do not survive an upgrade.
 */
package com.lorrevex.aisteps.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lorrevex.aisteps.db.dao.recents.RecentCallDAO;
import com.lorrevex.aisteps.db.dao.recents.RecentChatDAO;
import com.lorrevex.aisteps.db.dao.recents.RecentContactDAO;
import com.lorrevex.aisteps.db.entity.NewRecentCallId;
import com.lorrevex.aisteps.db.entity.NewRecentContactId;
import com.lorrevex.aisteps.recents.RecentCallEvent;
import com.lorrevex.aisteps.recents.RecentChatEvent;
import com.lorrevex.aisteps.recents.RecentContactEvent;

import java.sql.SQLException;

import unnamed.AppLog;

public class RecentEventDbHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = RecentEventDbHelper.class.getName();

    private static final String DB_NAME = "recents";
    /**
     * Changing this value makes the next open run onUpgrade, which empties all five tables.
     */
    private static final int VERSION = 72;

    private final Context context;
    private RecentChatDAO recentChatDao;
    private RecentCallDAO recentCallDao;
    private RecentContactDAO recentContactDao;

    private Dao<NewRecentCallId, String> newRecentCallEventIdDao;
    private Dao<NewRecentContactId, String> newRecentContactEventIdDao;

    public RecentEventDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.context = context;
    }

    /**
     * Deletes every row of the new-call id table but keeps the table itself, and SQLException goes
     * to the caller. The contact variant below does the same for its own table.
     */
    public int clearNewRecentCallTable() throws SQLException {
        return TableUtils.clearTable(getConnectionSource(), NewRecentCallId.class);
    }

    public int clearNewRecentContactTable() throws SQLException {
        return TableUtils.clearTable(getConnectionSource(), NewRecentContactId.class);
    }

    /**
     * Drops the cached DAOs after the base close, so the getters rebuild them instead of reusing
     * ones tied to the closed connection source.
     */
    @Override
    public void close() {
        super.close();
        recentChatDao = null;
        recentContactDao = null;
        recentCallDao = null;

        newRecentCallEventIdDao = null;
        newRecentContactEventIdDao = null;
    }

    public Dao<NewRecentCallId, String> getNewRecentCallIdDao() throws SQLException {
        if (newRecentCallEventIdDao == null) {
            newRecentCallEventIdDao = getDao(NewRecentCallId.class);
            return newRecentCallEventIdDao;
        } else {
            return newRecentCallEventIdDao;
        }
    }

    public Dao<NewRecentContactId, String> getNewRecentContactIdDao() throws SQLException {
        if (newRecentContactEventIdDao == null) {
            newRecentContactEventIdDao = getDao(NewRecentContactId.class);
            return newRecentContactEventIdDao;
        } else {
            return newRecentContactEventIdDao;
        }
    }

    /**
     * The event DAOs are custom subclasses built directly with the app context and this helper's
     * connection source, unlike the id DAOs, which come from the base getDao.
     */
    public RecentCallDAO getRecentCallDao() throws SQLException {
        if (recentCallDao == null) {
            recentCallDao = new RecentCallDAO(context, getConnectionSource(), RecentCallEvent.class);
            return recentCallDao;
        } else {
            return recentCallDao;
        }
    }

    public RecentChatDAO getRecentChatDao() throws SQLException {
        if (recentChatDao == null) {
            recentChatDao = new RecentChatDAO(context, getConnectionSource(), RecentChatEvent.class);
            return recentChatDao;
        } else {
            return recentChatDao;
        }
    }

    public RecentContactDAO getRecentContactDao() throws SQLException {
        if (recentContactDao == null) {
            recentContactDao = new RecentContactDAO(context, getConnectionSource(), RecentContactEvent.class);
            return recentContactDao;
        } else {
            return recentContactDao;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        AppLog.debug(TAG, "onCreate");
        try {
            // Tables are created in this order. The first SQLException skips the remaining tables
            // and is only logged, not rethrown.
            TableUtils.createTable(connectionSource, RecentChatEvent.class);
            TableUtils.createTable(connectionSource, RecentCallEvent.class);
            TableUtils.createTable(connectionSource, RecentContactEvent.class);
            TableUtils.createTable(connectionSource, NewRecentCallId.class);
            TableUtils.createTable(connectionSource, NewRecentContactId.class);
            AppLog.debug(TAG, "onCreate finished");
        } catch (SQLException sqlex) {
            AppLog.error(TAG, "onCreate", sqlex);
        }
    }

    /**
     * oldVersion and newVersion are not consulted: an upgrade from any version drops all five
     * tables and recreates them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {
        try {
            // The true flag makes dropTable ignore errors, such as a table that does not exist
            // yet.
            TableUtils.dropTable(connectionSource, RecentChatEvent.class, true);
            TableUtils.dropTable(connectionSource, RecentCallEvent.class, true);
            TableUtils.dropTable(connectionSource, RecentContactEvent.class, true);
            TableUtils.dropTable(connectionSource, NewRecentCallId.class, true);
            TableUtils.dropTable(connectionSource, NewRecentContactId.class, true);
            // The base class's one-argument onCreate obtains a connection source and calls
            // onCreate(db, connectionSource) above.
            onCreate(db);
        } catch (SQLException sqlex) {
            AppLog.error(TAG, "error", sqlex);
        }
    }

}
