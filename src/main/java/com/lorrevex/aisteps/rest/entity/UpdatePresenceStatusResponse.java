/*
 * Carries the reply to a presence status update: an action string and two timestamps read from
 * snake_case keys, exposed through getters only.
 */
package com.lorrevex.aisteps.rest.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class UpdatePresenceStatusResponse extends GenericJsonEntity {

	private String action;
	/**
	 * Primitives, so each reads as 0 when its key is absent.
	 */
	@JsonProperty("inc_contact_request_timestamp")
	private long incomingContactRequestTimestamp;
	@JsonProperty("last_contact_action_timestamp")
	private long lastContactActionTimestamp;

	public String getAction() {
		return action;
	}

	public long getIncomingContactRequestTimestamp() {
		return incomingContactRequestTimestamp;
	}

	public long getLastContactActionTimestamp() {
		return lastContactActionTimestamp;
	}

	@Override
	public String toString() {
		return "UpdatePresenceStatusResponse [action=" + action + ", lastContactActionTimestamp="
				+ lastContactActionTimestamp + ", incomingContactRequestTimestamp="
				+ incomingContactRequestTimestamp + "]";
	}
}
