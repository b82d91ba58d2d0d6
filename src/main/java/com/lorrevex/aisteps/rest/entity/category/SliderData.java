/*
 * Contract for anything that can supply a list of EventItem entries to a slider.
 */
package com.lorrevex.aisteps.rest.entity.category;

import java.util.List;

public interface SliderData {

	public List<EventItem> getEventList();

}
