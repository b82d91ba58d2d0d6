/*
 * Holds the fields that every recent-list entry shares and that ORMLite stores in each subclass
 * table: whether the entry is still unseen, the aistepsId of the owning account, and the start
 * time. Subclasses supply the type and the remote sip id, which isPro and the conference checks
 * read.
 */
package com.lorrevex.aisteps.recents;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public abstract class RecentEvent implements Serializable {
	private static final long serialVersionUID = 4864298462031921186L;
	
	private static final String logTag = RecentEvent.class.getName();

	/**
	 * Column names for queries; they match the field names, which ORMLite uses by default where no
	 * columnName is given.
	 */
	public static final String IS_NEW_COLUMN_NAME = "isNew";
	
	public static final String AISTEPS_ID_COLUMN_NAME = "aistepsId";
	
	public static final String START_TIME_COLUMN_NAME = "startTime";
	
	public static final String SIP_ID_COLUMN_NAME = "sipId";

	@DatabaseField(canBeNull = false, columnName = IS_NEW_COLUMN_NAME)
	private Boolean isNew;
	
    @DatabaseField(canBeNull = false, uniqueCombo = true)
    private String aistepsId;
	
	@DatabaseField(dataType = DataType.DATE)
	private Date startTime;
	
	public RecentEvent() {}
	
	/**
	 * The start time is the same Date object, not a copy, so changing it in place affects both
	 * events.
	 */
	public RecentEvent(RecentEvent recentEvent) {
		super();
		isNew = recentEvent.isNew();
		aistepsId = recentEvent.getAistepsId();
		startTime = recentEvent.getStartTime();
	}
	
	public abstract EventType getType();
	
	public abstract String getSipId();
	
	public abstract void setSipId(String sipId);
	
	public boolean isPro() {
		return (getSipId() != null && getSipId().startsWith("p"));
	}
	
	public Date getStartTime() {
		return startTime;
	}
	
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	
	public Boolean isNew() {
		return isNew;
	}
	
	public void setNew(Boolean isNew) {
		this.isNew = isNew;
	}
	
	public String getAistepsId() {
		return aistepsId;
	}

	public void setAistepsId(String aistepsId) {
		this.aistepsId = aistepsId;
	}
	
	@Override
	public String toString() {
		return "RecentEvent{" +
				"aistepsId='" + aistepsId + '\'' +
				", startTime=" + startTime +
				", isNew=" + isNew +
				'}';
	}
}
