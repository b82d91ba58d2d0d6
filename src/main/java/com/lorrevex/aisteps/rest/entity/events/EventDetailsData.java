package com.lorrevex.aisteps.rest.entity.events;

import com.lorrevex.aisteps.rest.entity.category.PagingEntity;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One page of event details; the paging fields come from PagingEntity. Also built by hand to
 * carry one calendar day's events into a dialog, hence Serializable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventDetailsData extends PagingEntity implements Serializable {

    @JsonProperty("items")
    private List<EventDetails> eventDetails;

    /**
     * Null when the response has no "items" key.
     */
    public List<EventDetails> getEventDetails() {
        return eventDetails;
    }

    public void setEventDetails(List<EventDetails> eventDetails) {
        this.eventDetails = eventDetails;
    }
}
