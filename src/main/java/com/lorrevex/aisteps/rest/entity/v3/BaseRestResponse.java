/*
 * Carries the message, numeric code and error text common to REST responses, which Jackson fills
 * from the JSON keys message, code and errors.
 */
package com.lorrevex.aisteps.rest.entity.v3;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Base class for REST responses.
 *
 */
public class BaseRestResponse extends GenericJsonEntity {

    @JsonProperty("message")
    private String message;

    @JsonProperty("code")
    private Integer code;

    @JsonProperty("errors")
    private String errors;

}
