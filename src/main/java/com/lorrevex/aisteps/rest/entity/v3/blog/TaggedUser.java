/*
 * Holds one user tagged in a blog item, read from the customer_pk, display and sip JSON keys, with
 * getters and no setters.
 */
package com.lorrevex.aisteps.rest.entity.v3.blog;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class TaggedUser extends GenericJsonEntity {
    @JsonProperty("customer_pk")
    private String customerPk;
    @JsonProperty("display")
    private String displayName;
    @JsonProperty("sip")
    private String sip;

    public String getCustomerPk() {
        return customerPk;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSip() {
        return sip;
    }
}
