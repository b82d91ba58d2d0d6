/*
 * Maps one entry of the "occupation" dictionary list with a string key and label.
 * "occupation_parent" is read as a primitive int, which stays 0 when the key is absent.
 */
package com.lorrevex.aisteps.rest.entity.dictionaries;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class Occupation extends GenericJsonEntity {
    @JsonProperty("occupation_parent") private int parentId;
    @JsonProperty("occupation_pk") private String occupationId;
    @JsonProperty("text") private String text;

    public String getOccupationId() {
        return occupationId;
    }

    public String getText() {
        return text;
    }
}
