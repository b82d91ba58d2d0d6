/*
 * Persists one chat thread or conference entry for the recent list. When both sip ids are phone
 * numbers, equality uses the normalized numbers, so differently formatted numbers match whatever
 * their call ids; otherwise identity needs both the call id and the sip id. The conference-type
 * checks classify an entry by the prefix of its sip id.
 */
package com.lorrevex.aisteps.recents;

import android.telephony.PhoneNumberUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lorrevex.aisteps.utils.StringUtils;

import java.util.Date;

import unnamed.RecentEventItem;

@DatabaseTable
public class RecentChatEvent extends RecentCommunicationEvent implements RecentEventItem<RecentChatEvent> {

	private static final long serialVersionUID = 4677857920587068762L;

	/**
	 * Together with sipCallId and aistepsId from the base classes, this forms one ORMLite unique
	 * combination for the chat table.
	 */
	@DatabaseField(canBeNull = false, uniqueCombo = true)
	private String sipId;
	
	private static final String logTag = RecentChatEvent.class.getSimpleName();
	
	public static final String EVENT_CONFERENCE_TYPE_A = "confa";
	public static final String EVENT_CONFERENCE_TYPE_B = "confb";
	public static final String EVENT_CONFERENCE_TYPE_C = "confc";
	public static final String EVENT_CONFERENCE_TYPE_D = "confd";
	public static final String EVENT_CONFERENCE_TYPE_E = "confe";
	
	public RecentChatEvent() {}
	
	/**
	 * Sets direction and start time through the base setters; sipCallId and aistepsId stay null
	 * and must be set before saving, since both columns are non-null.
	 */
	public RecentChatEvent(String sipId, Date now, boolean isIncoming) {
		super();
		setSipId(sipId);
		super.setIncoming(isIncoming);
		super.setStartTime(now);
	}

	@Override
	public String getSipId() {
		return sipId;
	}

	@Override
	public EventType getType() {
		return (isConference() ? EventType.EVENT_TYPE_CONFERENCE : EventType.EVENT_TYPE_CHAT);
	}

	@Override
	public void setSipId(String sipId) {
		this.sipId = sipId;
	}
	
	@Override
	public RecentChatEvent getRecentEvent() {
		return this;
	}

	@Override
	public int hashCode() {
		// sipId must be non-null here, and for ids that are not phone numbers so must sipCallId,
		// since both are dereferenced.
		int result = sipId.hashCode();
		
		// For phone numbers only the normalized number is hashed, matching equals, which then
		// ignores the call id.
		if (PhoneNumberUtils.isGlobalPhoneNumber(sipId)) {
			return StringUtils.normalizePhoneNumber(sipId).hashCode();
		}
		
		return 31 * result + getSipCallId().hashCode(); 
	}

	@Override
	public boolean equals(final Object obj) {
		
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof RecentChatEvent)) {
			return false;
		}
		
		final RecentChatEvent other = (RecentChatEvent) obj;
		
		final String thisSipCallId = getSipCallId();
		
		// Two phone numbers that normalize to the same value are equal; otherwise compare call and sip ids
		if (!PhoneNumberUtils.isGlobalPhoneNumber(this.sipId) || !PhoneNumberUtils.isGlobalPhoneNumber(other.sipId)
				|| !StringUtils.normalizePhoneNumber(this.sipId).equals(StringUtils.normalizePhoneNumber(other.sipId))) {
			
			// Reached when either side is not a phone number or the normalized numbers differ;
			// e.g. two events with sip id "u1" but call ids "c1" and "c2" are unequal.
			if (!thisSipCallId.equals(other.getSipCallId())) {
				return false;
			}
			
			if (!sipId.equals(other.sipId)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Each type prefix begins with "conf", so any event matching one of these checks also reports
	 * isConference as true.
	 */
	public boolean isConferenceTypeA() {
		return (getSipId() != null && getSipId().startsWith(EVENT_CONFERENCE_TYPE_A));
	}
	
	public boolean isConferenceTypeB() {
		return (getSipId() != null && getSipId().startsWith(EVENT_CONFERENCE_TYPE_B));
	}
	
	public boolean isConferenceTypeC() {
		return (getSipId() != null && getSipId().startsWith(EVENT_CONFERENCE_TYPE_C));
	}
	
	public boolean isConferenceTypeD() {
		return (getSipId() != null && getSipId().startsWith(EVENT_CONFERENCE_TYPE_D));
	}
	
	public boolean isConferenceTypeE() {
		return (getSipId() != null && getSipId().startsWith(EVENT_CONFERENCE_TYPE_E));
	}
	
}
