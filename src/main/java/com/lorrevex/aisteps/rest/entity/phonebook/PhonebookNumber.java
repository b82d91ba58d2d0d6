/*
 * Holds one phone number of a contact together with its id. Unlike the other entities here, it
 * does not extend GenericJsonEntity.
 */
package com.lorrevex.aisteps.rest.entity.phonebook;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Stores data about one phone number of the contact
 *
 */
public class PhonebookNumber {

    @JsonIgnore
    private String displayFromPhonebook;

    private String id;

    private String number;

    public String getDisplayFromPhonebook() {
        return displayFromPhonebook;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public void setDisplayFromPhonebook(String displayFromPhonebook) {
        this.displayFromPhonebook = displayFromPhonebook;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }


}
