/*
 * Adds the fields shared by calls and chats to the base event: the sip call id, which is the
 * table's primary key, and the direction flag. Conference status is derived from the prefix of the
 * sip id that subclasses supply.
 */
package com.lorrevex.aisteps.recents;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base class for Sip communication events, including Calls and Chats.
 *
 */
public abstract class RecentCommunicationEvent extends RecentEvent {
	
	private static final long serialVersionUID = 1601422585992163246L;

	protected static final String EVENT_CONFERENCE = "conf";
	
	public static final String SIP_CALL_ID_COLUMN_NAME = "sipCallId";

	@DatabaseField(id = true, canBeNull = false, uniqueCombo = true)
	private String sipCallId;
	
	@DatabaseField
	private boolean incoming = false;
	
	public RecentCommunicationEvent() {}
	
	public RecentCommunicationEvent(RecentCommunicationEvent event) {
		super(event);
		this.incoming = event.isIncoming();
		this.sipCallId = event.getSipCallId();
	}

	public String getSipCallId() {
		return sipCallId;
	}
	
	public boolean isConference() {
		// True for any sip id starting with "conf", e.g. "confa123"; a null id is never a
		// conference.
		return (getSipId() != null && getSipId().startsWith(EVENT_CONFERENCE));
	}
	
	public boolean isIncoming() {
		return incoming;
	}
	
	public void setIncoming(final boolean incoming) {
		this.incoming = incoming;
	}
	
	public void setSipCallId(String sipCallId) {
		this.sipCallId = sipCallId;
	}	
}
