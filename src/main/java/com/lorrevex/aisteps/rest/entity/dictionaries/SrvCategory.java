/*
 * Maps one entry of the "srvcategories" dictionary list, reading its key from "category_pk" and
 * its label from "text".
 */
package com.lorrevex.aisteps.rest.entity.dictionaries;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class SrvCategory extends GenericJsonEntity {
    @JsonProperty("category_pk") private String categoryId;
    @JsonProperty("text") private String text;

    public String getCategoryId() {
        return categoryId;
    }

    public String getText() {
        return text;
    }
}
