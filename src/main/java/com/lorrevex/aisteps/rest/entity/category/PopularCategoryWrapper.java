/*
 * One "items" entry whose "category" array Jackson builds as PopularCategory objects. getEventList
 * returns that list unchanged, or null when the key is absent.
 */
package com.lorrevex.aisteps.rest.entity.category;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class PopularCategoryWrapper implements SliderData {

    @JsonProperty("category")
    @JsonDeserialize(contentAs = PopularCategory.class)
    private List<EventItem> eventList;

    @Override
    public List<EventItem> getEventList() {
        return eventList;
    }
}
