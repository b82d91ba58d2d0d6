/*
 * Holds the details of one command report (call id, client time, status and SIP id), each kept as
 * the raw JSON string, and answers whether the status marks delivery.
 */
package com.lorrevex.aisteps.rest.entity.message;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class ServerCommandMessageReportData extends GenericJsonEntity {

    private static final String DELIVERED_STATUS_STRING = "delivered";

    @JsonProperty(value = "callid")
    private String callId;

    @JsonProperty(value = "client-time")
    private String clientTime;

    /**
     * Bound to the JSON key "status" by its name and read by isDelivered.
     */
    private String status;

    @JsonProperty(value = "sip")
    private String userSipId;

    public String getCallId() {
        return callId;
    }

    public String getClientTime() {
        return clientTime;
    }

    public String getStatus() {
        return status;
    }

    public String getUserSipId() {
        return userSipId;
    }

    /**
     * Calls equals on the constant rather than on status, so a null status yields false instead of
     * throwing. The match is case-sensitive, so "Delivered" also yields false.
     */
    public boolean isDelivered() {
        return DELIVERED_STATUS_STRING.equals(getStatus());
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setClientTime(String clientTime) {
        this.clientTime = clientTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserSipId(String userSipId) {
        this.userSipId = userSipId;
    }


}
