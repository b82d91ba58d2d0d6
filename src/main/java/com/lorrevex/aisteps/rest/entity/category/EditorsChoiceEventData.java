/*
 * Root "response" object for this slider. "items" is read as EditorsChoiceEventWrapper objects,
 * and getEventList returns the first wrapper's events through BaseSliderData, alongside the paging
 * fields.
 */
package com.lorrevex.aisteps.rest.entity.category;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonRootName;

@JsonRootName(value = "response")
public class EditorsChoiceEventData extends BaseSliderData implements
		SliderData {
	@JsonProperty("items")
	@JsonDeserialize(contentAs = EditorsChoiceEventWrapper.class)
	private List<SliderData> sliderWrapper;

	@Override
	public List<EventItem> getEventList() {
		return getEventListFromWrapper(sliderWrapper);
	}

}
