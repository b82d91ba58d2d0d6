/*
 * Holds TURN server settings read from JSON (a turn value, host, port, user name and password),
 * all as strings, with setters to change them.
 */
package com.lorrevex.aisteps.rest.entity.user;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Represents all info about TURN server settings
 *
 */
public class Turn extends GenericJsonEntity {

    @JsonProperty(value = "turn")
    private String turn;

    @JsonProperty(value = "turn_host")
    private String turnHost;

    @JsonProperty(value = "turn_passw")
    private String turnPass;

    /**
     * The port stays a string as received, so callers must parse it before use, and a non-numeric
     * value only fails at that point.
     */
    @JsonProperty(value = "turn_port")
    private String turnPort;

    @JsonProperty(value = "turn_user")
    private String turnUser;


    public String getTurn() {
        return turn;
    }

    public String getTurnHost() {
        return turnHost;
    }

    public String getTurnPass() {
        return turnPass;
    }

    public String getTurnPort() {
        return turnPort;
    }

    public String getTurnUser() {
        return turnUser;
    }

    public void setTurn(String turn) {
        this.turn = turn;
    }

    public void setTurnHost(String turnHost) {
        this.turnHost = turnHost;
    }

    public void setTurnPass(String turnPass) {
        this.turnPass = turnPass;
    }

    public void setTurnPort(String turnPort) {
        this.turnPort = turnPort;
    }

    public void setTurnUser(String turnUser) {
        this.turnUser = turnUser;
    }


}
