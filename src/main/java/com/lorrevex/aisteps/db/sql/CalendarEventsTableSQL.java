/*
 * Holds the name, columns and create statement of the calendar events table, for code that builds
 * it with raw SQLite.
 */
package com.lorrevex.aisteps.db.sql;

/**
 * SQL definitions of the calendar events table.
 *
 */
public class CalendarEventsTableSQL {
	// table name : events
	public static final String TABLE_CALENDAR_EVENTS = "events";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_STARTTIME = "start_time";
	public static final String COLUMN_ENDTIME = "end_time";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_TEXT = "event_text";
	public static final String COLUMN_OWNER = "owner_ic";

	// Database creation SQL statement
	public static String OnCreate() {
		// An integer primary key column aliases SQLite's rowid, so an insert without _id gets one
		// assigned.
		return "create table " + TABLE_CALENDAR_EVENTS + "(" + COLUMN_ID
				+ " integer primary key, " + COLUMN_STARTTIME
				+ " integer not null, " + COLUMN_ENDTIME + " integer not null, "
				+ COLUMN_DATE + " string not null, " + COLUMN_TEXT
				+ " string not null, " + COLUMN_OWNER + " string not null );";
	}

	/**
	 * Returns only the table name, not an SQL statement.
	 */
	public static String OnUpdate() {
		return TABLE_CALENDAR_EVENTS;
	}
}
