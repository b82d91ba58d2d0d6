/*
 * Typed status response for hiding a blog post; its result holds the key returned under
 * blog_hide_pk.
 */
package com.lorrevex.aisteps.rest.entity.blog;

import com.lorrevex.aisteps.rest.entity.BaseStatusWithResultResponse;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class BlogHideResponse extends BaseStatusWithResultResponse<BlogHideResponse.Result> {

    public static class Result extends GenericJsonEntity {

        /**
         * A Long, so it stays null when the key is absent.
         */
        @JsonProperty("blog_hide_pk")
        private Long hidePk;

        public Long getHidePk() {
            return hidePk;
        }

    }

}
