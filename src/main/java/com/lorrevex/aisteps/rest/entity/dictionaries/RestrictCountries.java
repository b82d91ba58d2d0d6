package com.lorrevex.aisteps.rest.entity.dictionaries;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

import java.util.List;

/**
 * The countries a professional limits calls to, listed under "countries".
 */
public class RestrictCountries extends GenericJsonEntity {
    @JsonProperty("countries") private List<Country> countries;

    public List<Country> getCountries() {
        return countries;
    }

    @Override
    public String toString() {
        return "RestrictCountries{countries=" + countries + '}';
    }
}
