/*
 * Models one phonebook contact as read from JSON (display name, photo, mobile, id and SIP id) plus
 * two client-side values: a second display name and a checked flag. Search code reaches it through
 * Searchable, which here matches on the JSON display name.
 */
package com.lorrevex.aisteps.rest.entity.phonebook;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

import unnamed.Searchable;

/**
 * Stores data about one phonebook contact
 *
 */
public class PhonebookContact extends GenericJsonEntity implements Searchable {

    @JsonProperty(value = "display")
    private String display;

    private String displayFromPhonebook;

    @JsonProperty(value = "foto")
    private String foto;

    @JsonProperty(value = "mobile")
    private String mobile;

    /**
     * Selection flag; it starts false on every new contact until setChecked changes it.
     */
    private boolean checked = false;

    @JsonProperty(value = "id")
    private String phonebookId;

    @JsonProperty(value = "sip")
    private String sip;

    public String getDisplay() {
        return display;
    }

    public String getDisplayFromPhonebook() {
        return displayFromPhonebook;
    }

    public String getFoto() {
        return foto;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhonebookId() {
        return phonebookId;
    }

    /**
     * Returns display, not displayFromPhonebook, so a contact with a null display yields null
     * here.
     */
    @Override
    public String getSearchableField() {
        return display;
    }

    public String getSip() {
        return sip;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setDisplayFromPhonebook(String displayFromPhonebook) {
        this.displayFromPhonebook = displayFromPhonebook;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPhonebookId(String phonebookId) {
        this.phonebookId = phonebookId;
    }

    public void setSip(String sip) {
        this.sip = sip;
    }

    /**
     * Prints only foto, so contacts with the same photo and different names print alike.
     */
    @Override
    public String toString() {
        return "PhonebookContact{" +
                "foto='" + foto + '\'' +
                '}';
    }
}
