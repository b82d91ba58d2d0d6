package com.lorrevex.aisteps.db.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Class to mark that a new call recently has done. Class is needed because of marking new calls and new contacts at the
 * same table for detection order.
 */
@DatabaseTable
public class NewRecentCallId extends AbstractNewRecentEventId {

	/**
	 * Need to be empty constructor for serialization.
	 */
	public NewRecentCallId() {
		// Empty no need to have something inside
	}

	/**
	 * Using the abstract parent class constructor.
	 */
	public NewRecentCallId(String id, String aistepsId) {
		// The id becomes this table's primary key, so each call id can be marked at most once.
		super(id, aistepsId);
	}

}
