/*
 * Receives a list of integer values from the JSON key "items".
 */
package com.lorrevex.aisteps.rest.entity.professional;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class FreeSecResponse extends GenericJsonEntity {


    /**
     * The list itself stays null when the reply has no "items" key.
     */
    @JsonProperty(value = "items")
    private List<Integer> freeSecValues;

    public List<Integer> getFreeSecValues() {
        return freeSecValues;
    }

    public void setFreeSecValues(List<Integer> freeSecValues) {
        this.freeSecValues = freeSecValues;
    }

}
