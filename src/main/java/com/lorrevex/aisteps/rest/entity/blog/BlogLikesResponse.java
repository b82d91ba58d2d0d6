/*
 * Holds the BlogUser list that this response carries under "items".
 */
package com.lorrevex.aisteps.rest.entity.blog;

import com.lorrevex.aisteps.rest.entity.v3.BaseRestResponse;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class BlogLikesResponse extends BaseRestResponse {

    /**
     * Null when "items" is absent.
     */
    @JsonProperty("items")
    private List<BlogUser> blogUserList;

    public List<BlogUser> getBlogUserList() {
        return blogUserList;
    }
}
