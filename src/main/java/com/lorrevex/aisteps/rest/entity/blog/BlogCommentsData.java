/*
 * Adds a page of blog comments, read from the JSON key "items", to the paging data inherited from
 * PagingEntity.
 */
package com.lorrevex.aisteps.rest.entity.blog;

import com.lorrevex.aisteps.rest.entity.category.PagingEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class BlogCommentsData extends PagingEntity {

    /**
     * Null when "items" is absent; each element is mapped as a BlogComment.
     */
    @JsonProperty("items")
    private List<BlogComment> blogCommentList;

    public List<BlogComment> getBlogCommentList() {
        return blogCommentList;
    }

    @Override
    public String toString() {
        return "BlogCommentsData{" +
                "blogCommentList=" + blogCommentList +
                '}';
    }
}
