/*
 * Holds the list of phonebook contacts that arrives under the JSON key "item".
 */
package com.lorrevex.aisteps.rest.entity.phonebook;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Stores data about all Phonebook contacts
 *
 */
public class PhonebookContactData extends GenericJsonEntity {

    @JsonProperty(value = "item")
    private List<PhonebookContact> contactList;

    /**
     * Returns the stored list itself, which is null until it is set or bound from JSON.
     */
    public List<PhonebookContact> getContacts() {
        return contactList;
    }

    public void setContacts(List<PhonebookContact> contactList) {
        this.contactList = contactList;
    }


}
