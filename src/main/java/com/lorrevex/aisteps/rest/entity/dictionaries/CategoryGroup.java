/*
 * Maps one entry of the "catgroups" dictionary list, reading its id from "category_group_pk" and
 * its label from "text", both exposed read-only.
 */
package com.lorrevex.aisteps.rest.entity.dictionaries;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class CategoryGroup extends GenericJsonEntity {
    @JsonProperty("category_group_pk") private String categoryGroupId;
    @JsonProperty("text") private String text;

    public String getCategoryGroupId() {
        return categoryGroupId;
    }

    public String getText() {
        return text;
    }
}
