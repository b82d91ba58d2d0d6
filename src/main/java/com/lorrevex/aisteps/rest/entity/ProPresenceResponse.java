/*
 * Pro presence reply whose "response" array maps to ProPresenceStatus items, one customer key with
 * standard and pro statuses in each.
 */
package com.lorrevex.aisteps.rest.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ProPresenceResponse extends GenericJsonEntity {

	@JsonProperty(value = "response")
	private List<ProPresenceStatus> presenceStatuses;

	public List<ProPresenceStatus> getPresenceStatuses() {
		return presenceStatuses;
	}

	public void setPresenceStatuses(List<ProPresenceStatus> userStatus) {
		this.presenceStatuses = userStatus;
	}
}
