/*
 * Login reply: "item" is bound to a LoginUser with the session and profile data, and "turn" to a
 * Turn settings object. Success is judged only by the inherited HTTP code check.
 */
package com.lorrevex.aisteps.rest.entity;

import com.lorrevex.aisteps.rest.entity.user.Turn;

import org.codehaus.jackson.annotate.JsonProperty;

public class LoginResponse extends GenericJsonEntity {

    @JsonProperty(value = "item")
    private LoginUser userData;

    @JsonProperty(value = "turn")
    private Turn turnSettings;

    public LoginResponse() {
        super();
    }

    public Turn getTurnSettings() {
        return turnSettings;
    }

    public LoginUser getUserData() {
        return userData;
    }

    public void setTurnSettings(Turn turnSettings) {
        this.turnSettings = turnSettings;
    }

    public void setUserData(LoginUser userData) {
        this.userData = userData;
    }

}
