/*
 * Presence reply whose "item" array maps to PresenceStatus entries, one SIP id with its numeric
 * status in each.
 */
package com.lorrevex.aisteps.rest.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class PresenceResponse extends GenericJsonEntity {

	@JsonProperty(value = "item")
	private List<PresenceStatus> presenceStatuses;

	public List<PresenceStatus> getPresenceStatuses() {
		return presenceStatuses;
	}

	public void setPresenceStatuses(List<PresenceStatus> userStatus) {
		this.presenceStatuses = userStatus;
	}
}
