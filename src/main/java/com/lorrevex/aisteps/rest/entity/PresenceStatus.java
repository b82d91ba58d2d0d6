/*
 * Presence of one user: the "sip" id and an integer "status".
 */
package com.lorrevex.aisteps.rest.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class PresenceStatus extends GenericJsonEntity {

    @JsonProperty(value = "sip")
    private String userSipId;

    /**
     * Primitive int, so a missing "status" reads as 0 and cannot be told apart from an explicit 0.
     */
    @JsonProperty(value = "status")
    private int userStatus;

    public String getUserSipId() {
        return userSipId;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserSipId(String userSipId) {
        this.userSipId = userSipId;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }
}
