package com.lorrevex.aisteps.rest.entity.blog.socialsync;

import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;

import java.io.Serializable;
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
     * This starts null and stays null when the response has no items key, so callers must check
     * before iterating.
     */
    @JsonProperty("items")
    private List<SocialConnection> items = null;
}
