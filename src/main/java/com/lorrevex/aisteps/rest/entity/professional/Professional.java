/*
 * Models a professional as received from JSON: personal details, standard and professional display
 * names, photos, SIP ids and the names of service categories. Only email, mobile and surname have
 * setters; Jackson fills the rest through their @JsonProperty annotations. compareTo orders
 * professionals by name, while getSearchableField searches by the professional display name.
 */
package com.lorrevex.aisteps.rest.entity.professional;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

import unnamed.Searchable;

/**
 * Stores data about professional object
 *
 */
public class Professional extends GenericJsonEntity implements Comparable<Professional>, Searchable {

    @JsonProperty(value = "dateofbirth")
    private String dateOfBirth;

    @JsonProperty(value = "display_pro")
    private String displayPro;

    @JsonProperty(value = "display_std")
    private String displayStd;

    @JsonProperty(value = "email")
    private String email;

    /**
     * Bound from "customer_pk", so getId returns that value.
     */
    @JsonProperty(value = "customer_pk")
    private String id;

    @JsonProperty(value = "mobile")
    private String mobile;

    @JsonProperty(value = "name")
    private String name;

    @JsonProperty(value = "photo_pro")
    private String photoPro;

    @JsonProperty(value = "photo_std")
    private String photoStd;

    /**
     * Holds plain category names from "service_categories", not ProService objects.
     */
    @JsonProperty(value = "service_categories")
    private List<String> serviceList;

    @JsonProperty(value = "sippro")
    private String sipPro;

    @JsonProperty(value = "sipstd")
    private String sipStd;

    @JsonProperty(value = "surname")
    private String surname;

    /**
     * Orders by name, ignoring case, so "anna" sorts before "Bob". A null name sorts first.
     */
    @Override
    public int compareTo(Professional professional) {
        // Nulls are handled before compareToIgnoreCase, which would throw on a null argument. A
        // null professional argument still throws NullPointerException at this line.
        if (this.getName() == null || professional.getName() == null) {
            // For example, null against "Bob" gives -1, "Bob" against null gives 1, and null
            // against null gives 0.
            return this.getName() == null ? (professional.getName() == null ? 0 : -1) : 1;
        }
        return this.getName().compareToIgnoreCase(professional.getName());
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDisplayPro() {
        return displayPro;
    }

    public String getDisplayStd() {
        return displayStd;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getPhotoPro() {
        return photoPro;
    }

    public String getPhotoStd() {
        return photoStd;
    }

    /**
     * Searches by displayPro rather than name, so sorting and searching can work on different
     * text.
     */
    @Override
    public String getSearchableField() {
        return getDisplayPro();
    }

    public List<String> getServiceList() {
        return serviceList;
    }

    public String getSipPro() {
        return sipPro;
    }

    public String getSipStd() {
        return sipStd;
    }

    public String getSurname() {
        return surname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

}
