package com.lorrevex.aisteps.rest.entity.blog.socialsync;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One network the customer has connected, as listed under "items" of the connections response.
 * The site is the network's name: "facebook", "twitter" or "livejournal".
 */
public class SocialConnection extends GenericJsonEntity {

    @JsonProperty("site")
    private String site;

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }
}
