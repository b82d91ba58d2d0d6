/*
 * Wraps the "items" JSON array as Contact objects on top of PagingEntity; getContacts returns that
 * list, or null when the key is absent.
 */
package com.lorrevex.aisteps.rest.entity.contacts;

import com.lorrevex.aisteps.rest.entity.category.PagingEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ContactData extends PagingEntity {
    @JsonProperty("items") private List<Contact> contactList;

    public List<Contact> getContacts() {
        return contactList;
    }

}
