/*
 * Typed status response for sharing a blog post; its result holds the blog_pk the JSON returns.
 */
package com.lorrevex.aisteps.rest.entity.blog;

import com.lorrevex.aisteps.rest.entity.BaseStatusWithResultResponse;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class BlogShareResponse extends BaseStatusWithResultResponse<BlogShareResponse.Result> {

    public static class Result extends GenericJsonEntity {

        /**
         * A primitive, so a missing "blog_pk" reads as 0, where the Long keys in the other Result
         * types read as null.
         */
        @JsonProperty("blog_pk")
        private long blogPk;

        public long getBlogPk() {
            return blogPk;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "blogPk=" + blogPk +
                    '}';
        }
    }
}
