/*
 * Wraps the list of recent SIP call entries found under the JSON key "item".
 */
package com.lorrevex.aisteps.rest.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class RecentSipCallResponse extends GenericJsonEntity {

	/**
	 * Null when the key is missing; no empty list is put in its place.
	 */
	@JsonProperty("item")
	private List<RecentSipCallItem> recentSipCallItems;

	public List<RecentSipCallItem> getRecentSipCallItem() {
		return recentSipCallItems;
	}

	public void setRecentSipCallItem(List<RecentSipCallItem> recentSipCallItems) {
		this.recentSipCallItems = recentSipCallItems;
	}

	@Override
	public String toString() {
		return "RecentSipCallResponse [recentSipCallItems=" + recentSipCallItems + "]";
	}
}
