package com.lorrevex.aisteps.db.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base class for event ids to mark a contact recently added or a call recently done with it.
 */
public abstract class AbstractNewRecentEventId {
	/**
	 * Column name of the primary key below. Queries must use this constant because the column is
	 * "sipId", not "id".
	 */
	public static final String SIP_ID_COLUMN_NAME = "sipId";

	/**
	 * The key holds the contact or call id, so each table can store each id at most once.
	 */
	@DatabaseField(canBeNull = false, id = true, columnName = SIP_ID_COLUMN_NAME)
	private String id;

	@DatabaseField(canBeNull = false)
	private String aistepsId;

	/**
	 * Base class constructor. For using ORMLite.
	 */
	public AbstractNewRecentEventId() {
		// Empty
	}

	/**
	 * Initialize contact id or call id parameters.
	 * 
	 * @param id due original contact or call id.
	 * @param aistepsId due aisteps number related with contact or call.
	 */
	public AbstractNewRecentEventId(String id, String aistepsId) {
		this.id = id;
		this.aistepsId = aistepsId;
	}

}
