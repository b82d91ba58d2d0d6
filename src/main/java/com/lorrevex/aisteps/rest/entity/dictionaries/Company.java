/*
 * Maps one entry of the "companies" dictionary list, reading its key from "company_pk" and its
 * name from "name", with getters only.
 */
package com.lorrevex.aisteps.rest.entity.dictionaries;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class Company extends GenericJsonEntity {
    @JsonProperty("company_pk") private String companyPk;
    @JsonProperty("name") private String name;

    public String getCompanyPk() {
        return companyPk;
    }

    public String getName() {
        return name;
    }
}
