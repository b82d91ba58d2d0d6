/*
 * Lists the kinds of recent-list entries; each constant carries the string resource id of its
 * label.
 */
package com.lorrevex.aisteps.recents;

import com.lorrevex.aisteps.R;

/**
 * Type of {@link RecentEvent}s shown on the Recent List.
 *
 */
public enum EventType {
	EVENT_TYPE_INCOMING_CALL (R.string.event_type_incoming_call),
	EVENT_TYPE_OUTGOING_CALL (R.string.event_type_outgoing_call),
	EVENT_TYPE_CONFERENCE_CALL (R.string.event_type_conference_call),
	EVENT_TYPE_CHAT (R.string.event_type_chat),
	EVENT_TYPE_CONFERENCE (R.string.event_type_conference),
	EVENT_TYPE_CONTACT_REQUEST (R.string.event_type_contact_request);
	
	private int stringResId;
	
	private EventType(int i) {
		stringResId = i;
	}
	
	/**
	 * Returns the resource id, not the label text, so callers resolve it through Android
	 * resources.
	 */
	public final int getValue() {
		return stringResId;
	}
}
