/*
 * Models one professional service: its name, text, description and country, and the category,
 * category group and subcategory it belongs to, each with its id. Identity rests on serviceId
 * alone. equals and hashCode both fold case, so ids that differ only in case match in hash-based
 * collections. toString returns the text, so anything that renders these objects through toString
 * shows that text.
 */
package com.lorrevex.aisteps.rest.entity.professional;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Stores data about one pro service. It also includes several
 * related category fields
 *
 */
public class ProService extends GenericJsonEntity {

    @JsonProperty(value = "category")
    private String category;

    @JsonProperty(value = "category_group")
    private String categoryGroup;

    @JsonProperty(value = "category_group_pk")
    private String categoryGroupId;

    @JsonProperty(value = "category_pk")
    private String categoryId;

    @JsonProperty(value = "country_fk")
    private String countryId;

    @JsonProperty(value = "description")
    private String description;

    @JsonProperty(value = "name")
    private String name;

    @JsonProperty(value = "subcategory")
    private String subCategory;

    @JsonProperty(value = "subcategory_pk")
    private String subCategoryId;

    @JsonProperty(value = "text")
    private String text;

    @JsonProperty(value = "service_id")
    private String serviceId;


    /**
     * The no-argument constructor leaves every field null; Jackson needs it to create an instance
     * before filling the fields.
     */
    public ProService() {
    }

    /**
     * Builds a bare instance that carries only an id, which is enough for equals and hashCode to
     * match it against fully loaded services.
     */
    public ProService(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Equality rests on serviceId alone, ignoring case, so "AB12" equals "ab12". Two null
     * serviceIds are equal, and a null argument or one of another type is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProService)) {
            return false;
        }
        // A non-null id compared with a null other id falls through to equalsIgnoreCase, which
        // returns false.
        String otherId = ((ProService) o).getServiceId();
        return serviceId == null ? otherId == null : serviceId.equalsIgnoreCase(otherId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which agrees with equals treating two null ids as equal.
        if (serviceId == null) {
            return 0;
        }
        int h = 0;
        // Steps by code point rather than by char, advancing by charCount so that a surrogate pair
        // is read as one character.
        for (int i = 0; i < serviceId.length(); ) {
            int cp = serviceId.codePointAt(i);
            // Upper-casing and then lower-casing each code point folds case. For example, "ab" and
            // "AB" both give 31*97+98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryGroup() {
        return categoryGroup;
    }

    public String getCategoryGroupId() {
        return categoryGroupId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public String getText() {
        return text;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryGroup(String categoryGroup) {
        this.categoryGroup = categoryGroup;
    }

    public void setCategoryGroupId(String categoryGroupId) {
        this.categoryGroupId = categoryGroupId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Returns text alone, which is null when the JSON had no "text" key.
        return text;
    }

}
