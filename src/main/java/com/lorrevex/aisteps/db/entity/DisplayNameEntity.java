/*
 * Stores one display name per sip id as an ORMLite row keyed by that id, and refuses a missing id
 * or name when the entity is built in code.
 */
package com.lorrevex.aisteps.db.entity;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lorrevex.aisteps.utils.StringUtils.EmptyArgumentException;

/**
 * Database entity associating a sip id with a display name.
 */
@DatabaseTable
public class DisplayNameEntity {
	@DatabaseField(canBeNull = false, id = true, unique = true)
	private String sipId;

	@DatabaseField(canBeNull = false)
	private String name;

	/* ------------- */

	public DisplayNameEntity() {
		// Needed for ORMLite!
	}

	public DisplayNameEntity(String sipId, String contactName) throws EmptyArgumentException {
		this();

		// TextUtils.isEmpty is true for null and for "", so ("x", "") and (null, "x") both throw,
		// with both values in the message.
		if (TextUtils.isEmpty(sipId) || TextUtils.isEmpty(contactName)) {
			throw new EmptyArgumentException("sipId = " + sipId + " contactName = " + contactName);
		} else {
			this.sipId = sipId;
			this.name = contactName;
		}
	}

	public String getName() {
		return name;
	}

	public String getSipId() {
		return sipId;
	}

}
