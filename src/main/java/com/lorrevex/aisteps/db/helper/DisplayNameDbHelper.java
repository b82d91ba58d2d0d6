/*
 * Keeps a table of DisplayNameEntity rows keyed by a String id in the "display_names" database and
 * serves a DAO for it. The DAO is created on first use and cached in the singleton until close
 * drops the reference. An upgrade deletes the table and recreates it empty, so stored names are
 * lost on a version bump.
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
import com.lorrevex.aisteps.db.entity.DisplayNameEntity;

import java.sql.SQLException;

import unnamed.AppLog;

@Singleton
public class DisplayNameDbHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "display_names";
    private static final int VERSION = 19;
    private static final String TAG = DisplayNameDbHelper.class.getName();
    /**
     * Reset to null by close; getContactNameDao refills it from the base helper's getDao.
     */
    private Dao<DisplayNameEntity, String> contactNameDao;

    @Inject
    public DisplayNameDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void close() {
        super.close();
        contactNameDao = null;
    }

    public Dao<DisplayNameEntity, String> getContactNameDao() throws SQLException {
        if (contactNameDao == null) {
            contactNameDao = getDao(DisplayNameEntity.class);
        }
        return contactNameDao;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DisplayNameEntity.class);
        } catch (SQLException e) {
            AppLog.error(TAG, "onCreate", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, DisplayNameEntity.class, true);
            // The one-argument onCreate is the base class entry that forwards to the two-argument
            // method above with the helper's own connection source.
            onCreate(sqLiteDatabase);
        } catch (SQLException e) {
            AppLog.error(TAG, "onUpgrade", e);
        }
    }
}
