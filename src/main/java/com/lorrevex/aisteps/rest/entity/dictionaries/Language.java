package com.lorrevex.aisteps.rest.entity.dictionaries;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Language dictionary entry. Only the name is used: chosen languages are matched by name.
 */
public class Language extends GenericJsonEntity {
    @JsonProperty("name") private String name;

    public String getName() {
        return name;
    }
}
