/*
 * Manages the conferences database, which holds ORMLite tables for Conference and
 * ConferenceMember, and creates the custom DAO for each on first request. The member DAO is built
 * with the Context kept in a field, which the conference DAO does not receive. Both DAOs stay
 * cached until close, which discards them so later calls build new ones on the reopened connection
 * source. Schema upgrades drop both tables and rebuild them, so stored conferences do not survive
 * a version change.
 */
package com.lorrevex.aisteps.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lorrevex.aisteps.db.dao.ConferenceDAO;
import com.lorrevex.aisteps.db.dao.ConferenceMemberDAO;
import com.lorrevex.aisteps.db.entity.conference.Conference;
import com.lorrevex.aisteps.db.entity.conference.ConferenceMember;

import java.sql.SQLException;

import unnamed.AppLog;

@Singleton
public class ConferenceDbHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = ConferenceDbHelper.class.getCanonicalName();

    private static final String DATABASE_NAME = "conferences.db";

    private static final int DATABASE_VERSION = 7;
    private final Context context;

    private ConferenceDAO conferenceDAO;
    private ConferenceMemberDAO conferenceMemberDAO;


    @Inject
    public ConferenceDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void close() {
        // A NullPointerException from the base close is swallowed so the DAO fields below are
        // still cleared.
        try {
            super.close();
        } catch (NullPointerException npe) {
        }

        conferenceDAO = null;
        conferenceMemberDAO = null;
    }

    public ConferenceDAO getConferenceDAO() throws SQLException {
        if (conferenceDAO == null) {
            conferenceDAO = new ConferenceDAO(getConnectionSource() , Conference.class);
        }
        return conferenceDAO;
    }

    public ConferenceMemberDAO getConferenceMemberDAO() throws SQLException {
        if (conferenceMemberDAO == null) {
            conferenceMemberDAO = new ConferenceMemberDAO(context, getConnectionSource(), ConferenceMember.class);
        }
        return conferenceMemberDAO;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Each table has its own try block, so a failure creating Conference does not stop
        // ConferenceMember from being created.
        try {
            TableUtils.createTable(connectionSource, Conference.class);
        } catch (SQLException e) {
            AppLog.error(TAG, "onCreate", e);
        }

        try {
            TableUtils.createTable(connectionSource, ConferenceMember.class);
        } catch (SQLException e) {
            AppLog.error(TAG, "onCreate", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Drop errors are ignored via the true flag, and each drop is guarded separately so
            // the rebuild below still runs.
            TableUtils.dropTable(connectionSource, Conference.class, true);
        } catch (SQLException e) {
            AppLog.error(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVersion, e);
        }

        try {
            TableUtils.dropTable(connectionSource, ConferenceMember.class, true);
        } catch (SQLException e) {
            AppLog.error(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVersion, e);
        }

        onCreate(database, connectionSource);
    }
}
