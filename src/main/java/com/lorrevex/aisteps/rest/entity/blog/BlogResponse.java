/*
 * Holds blog results, a list under "items" and a single post under "item", on top of the paging
 * data from PagingEntity.
 */
package com.lorrevex.aisteps.rest.entity.blog;

import com.lorrevex.aisteps.rest.entity.category.PagingEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class BlogResponse extends PagingEntity {

    /**
     * Either field may be null, depending on which key the JSON carries.
     */
    @JsonProperty("items")
    private List<BlogFeed> blogFeeds;

    @JsonProperty("item")
    private BlogFeed blogFeed;


    public BlogFeed getBlogFeed() {
        return blogFeed;
    }

    public List<BlogFeed> getBlogFeeds() {
        return blogFeeds;
    }

    /**
     * Only the list is printed; blogFeed is left out.
     */
    @Override
    public String toString() {
        return "BlogResponse{" +
                "blogFeeds=" + blogFeeds +
                '}';
    }
}
