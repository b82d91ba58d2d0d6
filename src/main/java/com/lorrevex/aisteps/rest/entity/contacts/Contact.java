/*
 * Holds one contact as Jackson reads it from JSON through the @JsonProperty keys, plus two
 * client-side values with no JSON key: a presence status and a checked flag. Several string fields
 * act as flags for the is-methods. confirmed holds "1" for confirmed and "2" for invited,
 * blocked_contact holds "1" for blocked, and a sip starting with lowercase "p" marks a pro
 * contact. The display name serves as the sort key in compareTo, the search text and the toString
 * result.
 */
package com.lorrevex.aisteps.rest.entity.contacts;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

import unnamed.Searchable;

public class Contact extends GenericJsonEntity implements Comparable<Contact>, Searchable {

    /**
     * The JSON key "username", not "id", fills this field, so getId returns the username.
     */
    @JsonProperty("username") private String id;
    @JsonProperty("name") private String name;
    @JsonProperty("surname") private String surname;
    @JsonProperty("text") private String text;
    @JsonProperty("sip") private String sip;
    @JsonProperty("phone") private String phone;
    @JsonProperty("mobile") private String mobile;
    @JsonProperty("privacy_flag") private String privacyFlag;
    @JsonProperty("status_pro") private String statusPro;
    @JsonProperty("status_std") private String statusStd;
    @JsonProperty("display_pro") private String displayPro;
    @JsonProperty("display_std") private String displayStd;
    @JsonProperty("display") private String display;
    @JsonProperty("foto") private String foto;
    @JsonProperty("foto_small") private String fotoSmall;
    @JsonProperty("city") private String city;
    @JsonProperty("country") private String country;
    @JsonProperty("blocked_by_contact") private String blockedByContact;
    @JsonProperty("blocked_contact") private String blockedContact;
    @JsonProperty("confirmed") private String confirmed;
    @JsonProperty("toconfirm") private String toConfirm;
    @JsonProperty("blog_privacy_flag") private String blogPrivacyFlag;
    @JsonProperty("groups") private String groups;
    @JsonProperty("connection_type") private String connectionType;
    @JsonProperty("forward_call") private String forwardCall;

    /**
     * Stays at -1 until setPresenceStatus is called. compareTo treats only 0 and values above 0
     * specially, so -1 falls through to name order.
     */
    private int presenceStatus = -1;
    private boolean checked = false;

    /**
     * Puts confirmed contacts before unconfirmed ones. Among confirmed contacts, those with
     * presence above 0 come before those with presence 0. After that, contacts sort by display
     * name ignoring case, with a null name first. Example: this confirmed and o unconfirmed gives
     * -1; both confirmed with presences 0 and 2 gives 1.
     */
    @Override
    public int compareTo(Contact o) {
        // True when exactly one side is confirmed; the result is 1 if o is the confirmed one,
        // which places this after it.
        if ((this.isConfirmed() && !o.isConfirmed()) || (!this.isConfirmed() && o.isConfirmed()))
            return o.isConfirmed() ? 1 : -1;

        String c1name = this.getDisplay();
        String c2name = o.getDisplay();

        if (this.isConfirmed() && o.isConfirmed()) {
            if (this.getPresenceStatus() == 0 && o.getPresenceStatus() > 0)
                return 1;
            if (this.getPresenceStatus() > 0 && o.getPresenceStatus() == 0)
                return -1;
        }

        // With both names null the result is 0, with only this null it is -1, and with only o null
        // it is 1.
        if ((c1name == null) || (c2name == null))
            return c1name == null ? (c2name == null ? 0 : -1) : 1;

        return c1name.compareToIgnoreCase(c2name);
    }

    public String getCity() {
        return city;
    }

    public String getConfirmed() {
        return confirmed;
    }

    public String getCountry() {
        return country;
    }

    public String getDisplay() {
        return display;
    }

    @SuppressWarnings("unused")
    public String getDisplayPro() {
        return displayPro;
    }

    @SuppressWarnings("unused")
    public String getDisplayStd() {
        return displayStd;
    }

    public String getForwardCall() {
        return forwardCall;
    }

    public String getFoto() {
        return foto;
    }

    public String getFotoSmall() {
        return fotoSmall;
    }

    public String getGroups() {
        return groups;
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

    public String getPhone() {
        return phone;
    }

    public int getPresenceStatus() {
        return presenceStatus;
    }

    @Override
    public String getSearchableField() {
        return this.getDisplay();
    }

    public String getSip() {
        return sip;
    }

    @SuppressWarnings("unused")
    public String getStatusPro() {
        return statusPro;
    }

    @SuppressWarnings("unused")
    public String getStatusStd() {
        return statusStd;
    }

    public String getSurname() {
        return surname;
    }

    public String getText() {
        return text;
    }

    public String getToConfirm() {
        return toConfirm;
    }


    /**
     * Reads blocked_contact only, not blocked_by_contact; a null value gives false.
     */
    public boolean isBlocked() {
        return "1".equalsIgnoreCase(blockedContact);
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isConfirmed() {
        return "1".equals(confirmed);
    }

    /**
     * Shares the confirmed field with isConfirmed, so a contact is at most one of confirmed ("1")
     * and invited ("2").
     */
    public boolean isInvited() {
        return "2".equals(confirmed);
    }

    /**
     * The check is case-sensitive, so "P123" does not count, and a null sip gives false.
     */
    public boolean isPro() {
        return sip != null && sip.startsWith("p");
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setPresenceStatus(int presenceStatus) {
        this.presenceStatus = presenceStatus;
    }

    @Override
    public String toString() {
        return display != null ? display : "";
    }
}
