/*
 * Maps one entry of the "countries" dictionary list, and getId returns the "iso2" value. The
 * "code" value has no getter and appears only in toString, which prints all three fields and shows
 * nulls as null.
 */
package com.lorrevex.aisteps.rest.entity.dictionaries;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class Country extends GenericJsonEntity {
    @JsonProperty("iso2") private String iso2;
    @JsonProperty("code") private String code;
    @JsonProperty("name") private String name;

    public String getId() {
        return iso2;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Country{" +
                "iso2='" + iso2 + '\'' +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
