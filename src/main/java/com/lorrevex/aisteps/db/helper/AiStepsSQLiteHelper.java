/*
 * Opens the calendar-events database through ORMLite's SQLite helper and creates its single table
 * from raw SQL supplied by CalendarEventsTableSQL rather than from an entity class. The same table
 * name, taken from CalendarEventsTableSQL.OnUpdate(), is used for clearing rows, dropping the
 * table and upgrading. HelperFactory hands out one shared instance.
 */
package com.lorrevex.aisteps.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.lorrevex.aisteps.db.sql.CalendarEventsTableSQL;

import unnamed.AppLog;

public class AiStepsSQLiteHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = AiStepsSQLiteHelper.class.getCanonicalName();

    private static final String DATABASE_NAME = "aisteps.db";

    /**
     * Raising this value makes Android call onUpgrade on the next open, which drops all stored
     * calendar events.
     */
    private static final int DATABASE_VERSION = 200;

    public AiStepsSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void TruncateData() {
        try{
            SQLiteDatabase aistepsdb = super.getWritableDatabase();
            // A null where clause deletes every row but keeps the table; failures are only logged.
            aistepsdb.delete(CalendarEventsTableSQL.OnUpdate(), null, null );
        }catch(Exception e){

            AppLog.debug(TAG, "Unable to clear database");
        }
    }

    @Override
    public void close() {
        try {
            // A NullPointerException from the base close is ignored; other exceptions still
            // propagate.
            super.close();
        } catch (NullPointerException npe) {
        }

    }

    /**
     * Drops the calendar events table.
     */
    public void dropAllTables(Context c) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Removes the table itself, not only its rows; nothing in this method recreates it.
            db.execSQL("DROP TABLE IF EXISTS " + CalendarEventsTableSQL.OnUpdate());

        } catch (Exception e) {
            AppLog.error(TAG, "error", e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        AppLog.debug(TAG, " ============================================================  ");
        AppLog.debug(TAG, "                 AiStepsSQLiteHelper.onCreate                  ");
        AppLog.debug(TAG, " ============================================================  ");
        database.execSQL(CalendarEventsTableSQL.OnCreate());
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.w(AiStepsSQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Drop, then rerun onCreate, so the schema comes fresh from
        // CalendarEventsTableSQL.OnCreate() and no old rows are migrated.
        database.execSQL("DROP TABLE IF EXISTS " + CalendarEventsTableSQL.OnUpdate());
        onCreate(database,connectionSource);
    }

}
