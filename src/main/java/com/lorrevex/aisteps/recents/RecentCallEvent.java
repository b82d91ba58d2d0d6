/*
 * Persists one call in the recent list as an ORMLite row, adding end time, the remote party's sip
 * id and a success flag to the shared communication fields. Identity for equals and hashCode rests
 * only on the sip call id, so two rows for the same call compare equal whatever their other fields
 * hold.
 */
package com.lorrevex.aisteps.recents;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class RecentCallEvent extends RecentCommunicationEvent {

	private static final long serialVersionUID = 436266975879473663L;

	@DatabaseField
	private long endTime;
	
	@DatabaseField(canBeNull = false)
	private String sipId;
	
	@DatabaseField
	private boolean successful = false;

	public RecentCallEvent() {}
	
	/**
	 * The base constructors copy direction, call id, new flag, owner id and start time; this adds
	 * the call-only fields.
	 */
	public RecentCallEvent(RecentCallEvent event) {
		super(event);
		this.sipId = event.getSipId();
		this.endTime = event.getEndTime();
		this.successful = event.isSuccessful();
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	@Override
	public String getSipId() {
		return sipId;
	}
	
	@Override
	public EventType getType() {
		// Conference is checked first, so a conference call is never reported as incoming or
		// outgoing.
		return isConference() ? EventType.EVENT_TYPE_CONFERENCE_CALL : 
				isIncoming() ? EventType.EVENT_TYPE_INCOMING_CALL : EventType.EVENT_TYPE_OUTGOING_CALL; 
	}

	public boolean isSuccessful() {
		return successful;
	}
	
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	@Override
	public void setSipId(String sipId) {
		this.sipId = sipId;
	}
	
	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 0;
		if (getSipCallId() == null) {
			result = 0;
		} else {
			result = getSipCallId().hashCode();
		}
		// A null call id hashes to 31; call id "x" hashes to "x".hashCode() + 31, keeping equal
		// objects on equal hashes.
		return result + prime;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RecentCallEvent other = (RecentCallEvent) obj;
		if (getSipCallId() == null) {
			if (other.getSipCallId() != null)
				return false;
		} else if (!getSipCallId().equals(other.getSipCallId()))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RecentCallEvent [endTime=" + endTime + ", successful=" + successful + ", sipCallId=" + getSipCallId()
				+ ", sipId=" + getSipId() + ", getAistepsId()=" + getAistepsId()
				+ ", isNew=" + isNew() + "]";
	}
	
}
