/*
 * Response body for creating or updating an event; its generic result is the nested Result, which
 * carries the key of the affected event.
 */
package com.lorrevex.aisteps.rest.entity.blog;

import com.lorrevex.aisteps.rest.entity.BaseStatusWithResultResponse;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class CreateUpdateEventResponse extends BaseStatusWithResultResponse<CreateUpdateEventResponse.Result> {

    public static class Result extends GenericJsonEntity {
        /**
         * This is a boxed Long, so it stays null when "event_pk" is missing from the result.
         */
        @JsonProperty("event_pk")
        private Long eventPk;

        public Long getEventPk() {
            return eventPk;
        }
    }
}
