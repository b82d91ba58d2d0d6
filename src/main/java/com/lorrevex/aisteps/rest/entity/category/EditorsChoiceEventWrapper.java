/*
 * One entry of the "items" list, whose "event" array Jackson builds as EditorsChoiceEvent objects.
 * getEventList returns that list as-is, or null if the key was missing.
 */
package com.lorrevex.aisteps.rest.entity.category;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class EditorsChoiceEventWrapper extends GenericJsonEntity implements
		SliderData {

	@JsonProperty("event")
	@JsonDeserialize(contentAs = EditorsChoiceEvent.class)
	private List<EventItem> eventList;

	@Override
	public List<EventItem> getEventList() {
		return eventList;
	}

}
