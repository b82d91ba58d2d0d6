/*
 * Top-level reply carrying a "conferences" list of HistoryConference objects, bound by property
 * name because it has no annotation.
 */
package com.lorrevex.aisteps.rest.entity;

import java.util.List;

public class HistoryConferenceListResponse extends GenericJsonEntity {

	private List<HistoryConference> conferences;

	public List<HistoryConference> getConferences() {
		return conferences;
	}

	public void setConferences(List<HistoryConference> conferences) {
		this.conferences = conferences;
	}
}
