/*
 * Typed status response for liking a blog comment; its result holds the key returned under
 * comment_like_pk.
 */
package com.lorrevex.aisteps.rest.entity.blog;

import com.lorrevex.aisteps.rest.entity.BaseStatusWithResultResponse;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class BlogCommentLikeResponse extends BaseStatusWithResultResponse<BlogCommentLikeResponse.Result> {

    public static class Result extends GenericJsonEntity {

        /**
         * A Long, so it stays null when "comment_like_pk" is missing.
         */
        @JsonProperty("comment_like_pk")
        private Long commentLikePk;

        public Long getCommentLikePk() {
            return commentLikePk;
        }
    }

}
