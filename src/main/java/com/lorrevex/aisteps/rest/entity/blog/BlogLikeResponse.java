/*
 * Typed status response for liking a blog post; its result holds the key returned under
 * blog_like_pk.
 */
package com.lorrevex.aisteps.rest.entity.blog;

import com.lorrevex.aisteps.rest.entity.BaseStatusWithResultResponse;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class BlogLikeResponse extends BaseStatusWithResultResponse<BlogLikeResponse.Result> {

    public static class Result extends GenericJsonEntity {

        /**
         * A Long, so it is null when the key is missing.
         */
        @JsonProperty("blog_like_pk")
        private Long blogLikePk;

        public Long getBlogLikePk() {
            return blogLikePk;
        }
    }
    
}
