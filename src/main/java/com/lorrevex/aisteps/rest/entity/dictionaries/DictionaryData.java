/*
 * Holds the eight lookup lists of the dictionaries response, each filled by Jackson from its own
 * JSON key into a list of the matching entry class. Some keys differ from the field names:
 * "occupation" and "education" are singular, "srvcategories" feeds SrvCategory, and "catgroups"
 * feeds CategoryGroup. A list stays null when its key is missing, so callers must check before
 * iterating. Each getter returns the stored list itself rather than a copy.
 */
package com.lorrevex.aisteps.rest.entity.dictionaries;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class DictionaryData extends GenericJsonEntity {
    @JsonProperty("countries") private List<Country> countryList;
    @JsonProperty("companies") private List<Company> companyList;
    @JsonProperty("occupation") private List<Occupation> occupationList;
    @JsonProperty("education") private List<Education> educationList;
    @JsonProperty("languages") private List<Language> languageList;
    @JsonProperty("srvcategories") private List<SrvCategory> srvCategoryList;
    @JsonProperty("subcategories") private List<SubCategory> subcategoryList;
    @JsonProperty("catgroups") private List<CategoryGroup> categoryGroupList;

    public List<CategoryGroup> getCategoryGroupList() {
        return categoryGroupList;
    }

    public List<Company> getCompanyList() {
        return companyList;
    }

    public List<Country> getCountryList() {
        return countryList;
    }

    public List<Education> getEducationList() {
        return educationList;
    }

    public List<Language> getLanguageList() {
        return languageList;
    }

    public List<Occupation> getOccupationList() {
        return occupationList;
    }

    public List<SrvCategory> getSrvCategoryList() {
        return srvCategoryList;
    }

    public List<SubCategory> getSubcategoryList() {
        return subcategoryList;
    }
}
