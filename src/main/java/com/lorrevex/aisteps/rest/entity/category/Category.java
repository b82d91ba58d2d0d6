/*
 * One category node from JSON: its key, name and icon URL, plus nested subcategories and
 * professional keys that Jackson builds as CategoryData and CategoryProfessionalPkData. Search
 * matches on the name.
 */
package com.lorrevex.aisteps.rest.entity.category;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

import unnamed.Searchable;

public class Category extends GenericJsonEntity implements Searchable {
    @JsonProperty("category_pk")
    private int categoryId;

    @JsonProperty("text")
    private String name;

    @JsonProperty("foto")
    private String iconUrl;

    /**
     * Nothing here calls setParentNode on the nested objects, so their getParentNode returns null
     * until some caller links them.
     */
    @JsonProperty("subcategories")
    private CategoryData categoryData;

    @JsonProperty("professionals")
    private CategoryProfessionalPkData professionalData;

	public CategoryData getCategoryData() {
		return categoryData;
	}

	public CategoryProfessionalPkData getProfessionalData() {
		return professionalData;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getSearchableField() {
		return getName();
	}
}
