/*
 * Wraps the blog feed that the server returns under the item key and exposes its blog key, which
 * is null when no item was parsed.
 */
package com.lorrevex.aisteps.rest.entity.v3.blog;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;
import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;

import org.codehaus.jackson.annotate.JsonProperty;

public class BlogPostResponse extends GenericJsonEntity {
    @JsonProperty("item")
    private BlogFeed blogFeed;

    public BlogFeed getBlogFeed() {
        return blogFeed;
    }

    public Long getBlogPk() {
        return blogFeed != null ? blogFeed.getBlogPk() : null;
    }

    public void setBlogFeed(BlogFeed blogFeed) {
        this.blogFeed = blogFeed;
    }
}
