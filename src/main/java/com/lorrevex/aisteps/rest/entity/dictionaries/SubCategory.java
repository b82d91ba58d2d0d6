/*
 * Maps one entry of the "subcategories" list: "text" fills name, and "category_pk", the key
 * SrvCategory also reads, fills the value getId returns.
 */
package com.lorrevex.aisteps.rest.entity.dictionaries;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class SubCategory extends GenericJsonEntity {
    @JsonProperty("text") private String name;
    @JsonProperty("category_pk") private String categoryId;

    public String getId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

}
