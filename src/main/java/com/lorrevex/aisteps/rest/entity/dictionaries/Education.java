/*
 * Maps one entry of the "education" dictionary list, reading its key from "education_pk" and its
 * label from "text".
 */
package com.lorrevex.aisteps.rest.entity.dictionaries;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class Education extends GenericJsonEntity {
    @JsonProperty("education_pk") private String educationId;
    @JsonProperty("text") private String text;

    public String getEducationId() {
        return educationId;
    }

    public String getText() {
        return text;
    }

}
