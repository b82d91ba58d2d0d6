package com.lorrevex.aisteps.db.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Class to mark that a contact if seen or not. Class is needed because of marking new calls and new contacts at the
 * same table for detection order.
 */
@DatabaseTable
public class NewRecentContactId extends AbstractNewRecentEventId {

	/**
	 * Need to be empty constructor for serialization.
	 */
	public NewRecentContactId() {
		// Empty no need to have something inside
	}

	/**
	 * Using the abstract parent class constructor.
	 */
	public NewRecentContactId(String id, String aistepsId) {
		// The id becomes this table's primary key, so each contact id can be marked at most once.
		super(id, aistepsId);
	}

}
