/*
 * Persists a contact request for the recent list, keyed by the requesting party's sip id, which is
 * the row's primary key and part of a unique combination with the owner's aistepsId. Its type is
 * always contact request, and equals and hashCode use only the sip id.
 */
package com.lorrevex.aisteps.recents;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import unnamed.RecentEventItem;

@DatabaseTable
public class RecentContactEvent extends RecentEvent implements RecentEventItem<RecentContactEvent> {
	
	private static final long serialVersionUID = 6770138377742681895L;

	@DatabaseField(id = true, canBeNull = false, uniqueCombo = true)
	private String sipId;
	
	@DatabaseField
	private String userId;

	@Override
	public String getSipId() {
		return sipId;
	}

	@Override
	public EventType getType() {
		return EventType.EVENT_TYPE_CONTACT_REQUEST;
	}

	@Override
	public void setSipId(String sipId) {
		this.sipId = sipId;
	}
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	@Override
	public RecentContactEvent getRecentEvent() {
		return this;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 0;
		if (sipId == null) {
			result = 0;
		} else {
			result = sipId.hashCode();
		}
		// A null sip id hashes to 31, otherwise the string hash plus 31, consistent with equals
		// comparing only sipId.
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
		RecentContactEvent other = (RecentContactEvent) obj;
		if (sipId == null) {
			if (other.sipId != null)
				return false;
		} else if (!sipId.equals(other.sipId))
			return false;
		return true;
	}
}
