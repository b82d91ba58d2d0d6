/*
 * Root "response" object for popular categories. "items" is read as PopularCategoryWrapper
 * objects, and getEventList hands them to BaseSliderData, which returns only the first wrapper's
 * categories or an empty list.
 */
package com.lorrevex.aisteps.rest.entity.category;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonRootName;

@JsonRootName(value = "response")
public class PopularCategoryData extends BaseSliderData implements SliderData {

    @JsonProperty("items")
    @JsonDeserialize(contentAs = PopularCategoryWrapper.class)
    private List<SliderData> sliderWrapper;

    @Override
    public List<EventItem> getEventList() {
        return getEventListFromWrapper(sliderWrapper);
    }

}
