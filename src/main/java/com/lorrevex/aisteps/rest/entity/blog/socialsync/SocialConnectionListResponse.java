package com.lorrevex.aisteps.rest.entity.blog.socialsync;

import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class SocialConnectionListResponse extends BaseStatusResponse implements Serializable {

    public List<SocialConnection> getItems() {
        return items;
    }

    public void setItems(List<SocialConnection> items) {
        this.items = items;
    }

    /**
     * This starts empty and stays empty when the response has no items key (no network connected),
     * so callers can iterate it as it is.
     */
    @JsonProperty("items")
    private List<SocialConnection> items = new ArrayList<SocialConnection>();
}
