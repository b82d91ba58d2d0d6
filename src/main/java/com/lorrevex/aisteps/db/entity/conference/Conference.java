/*
 * Holds one conference row for ORMLite: its sip id, an optional event id, owner and has-left
 * flags, a date, and an integer type that the is...Conference predicates test. The column name
 * constants let queries refer to the same columns these fields are mapped to.
 */
package com.lorrevex.aisteps.db.entity.conference;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

/**
 * Conference object used as a (relational) data entity in database.
 */
@DatabaseTable(tableName = "conference")
public class Conference {

	public static final String COLUMN_ROOM_ORDER_NR = "room_order_nr";

	public static final String COLUMN_ROOM_NAME = "room_name";

	public static final String COLUMN_IS_OWNER = "is_owner";

	public static final String COLUMN_HAS_LEFT = "has_left";

	public static final String COLUMN_DATE = "date";

	public static final String COLUMN_TYPE = "type";

	/**
	 * Has no DatabaseField annotation, so ORMLite neither stores nor loads it; it exists only on
	 * the in-memory object and appears in toString.
	 */
	public List<String> checkedSipIdList;

	@DatabaseField(columnName = COLUMN_ROOM_NAME, dataType = DataType.STRING, canBeNull = false)
	private String conferenceSipId;

	@DatabaseField(columnName = COLUMN_ROOM_ORDER_NR, canBeNull = true)
	private String eventId;

	@DatabaseField(columnName = COLUMN_IS_OWNER, dataType = DataType.BOOLEAN, defaultValue = "false")
	private boolean isOwner = false;

	@DatabaseField(columnName = COLUMN_HAS_LEFT, dataType = DataType.BOOLEAN, defaultValue = "false")
	private boolean hasLeft = false;

	/**
	 * Set to the construction time, so a new conference has a date even if setDate is never
	 * called.
	 */
	@DatabaseField(columnName = COLUMN_DATE, dataType = DataType.DATE)
	private Date date = new Date();

	@DatabaseField(columnName = COLUMN_TYPE, dataType = DataType.INTEGER, defaultValue = "0")
	private int type = 0;

	/**
	 * Generated by the database on insert, so it stays 0 on a new object until ORMLite creates the
	 * row.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	public String getConferenceSipId() {
		return conferenceSipId;
	}

	public Date getDate() {
		return date;
	}

	public String getEventId() {
		return eventId;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	/**
	 * Each predicate tests one exact value: 1 for video, 2 for audio and 4 for chat. The default
	 * of 0 matches none of the three.
	 */
	public boolean isAudioConference() {
		return getType() == 2;
	}

	public boolean isChatConference() {
		return getType() == 4;
	}

	public boolean isHasLeft() {
		return hasLeft;
	}

	public boolean isOwner() {
		return isOwner;
	}

	public boolean isVideoConference() {
		return getType() == 1;
	}

	public void setConferenceSipId(String conferenceSipId) {
		this.conferenceSipId = conferenceSipId;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setHasLeft(boolean hasLeft) {
		this.hasLeft = hasLeft;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Conference{" +
				"checkedSipIdList=" + checkedSipIdList +
				", conferenceSipId='" + conferenceSipId + '\'' +
				", eventId='" + eventId + '\'' +
				", isOwner=" + isOwner +
				", hasLeft=" + hasLeft +
				", date=" + date +
				", type=" + type +
				", id=" + id +
				'}';
	}
}
