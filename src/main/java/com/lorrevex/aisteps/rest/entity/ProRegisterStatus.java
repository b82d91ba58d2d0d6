/*
 * Registration reply with a text "status", a "service_pk" service id and a "msg". Unlike
 * BaseStatusResponse, the status here is a string read by ok() and isError(). Neither method
 * overrides the HTTP-based isOk() inherited from GenericJsonEntity.
 */
package com.lorrevex.aisteps.rest.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class ProRegisterStatus extends GenericJsonEntity {

    @JsonProperty(value = "status")
    private String status;

    @JsonProperty(value = "service_pk")
    private String serviceId;

    @JsonProperty(value = "msg")
    private String msg;

    public String getMsg() {
        return msg;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Exact, case-sensitive match on "error". Null or any other value gives false, so an unknown
     * status is neither an error nor ok.
     */
    public boolean isError() {
        return "error".equals(status);
    }

    /**
     * Accepts "ok" in any letter case, for example "OK", or the exact string "1". A null status
     * gives false.
     */
    public boolean ok() {
        return "ok".equalsIgnoreCase(status) || "1".equalsIgnoreCase(status);
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String toString() {
        return "ProRegisterStatus{" +
                "status='" + status + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
