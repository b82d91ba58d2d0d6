/*
 * Presence of one customer identified by "customer_pk", with separate integer statuses under
 * "status_std" and "status_pro". These are the same key names LoginUser uses for its own statuses.
 */
package com.lorrevex.aisteps.rest.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class ProPresenceStatus extends GenericJsonEntity {

    @JsonProperty(value = "customer_pk")
    private String customerPk;

    /**
     * Both statuses are primitive ints, so a missing key reads as 0.
     */
    @JsonProperty(value = "status_std")
    private int statusStd;

    @JsonProperty(value = "status_pro")
    private int statusPro;

    public String getCustomerPk() {
        return customerPk;
    }

    public int getStatusPro() {
        return statusPro;
    }

    public int getStatusStd() {
        return statusStd;
    }

    public void setCustomerPk(String customerPk) {
        this.customerPk = customerPk;
    }

    public void setStatusPro(int statusPro) {
        this.statusPro = statusPro;
    }

    public void setStatusStd(int statusStd) {
        this.statusStd = statusStd;
    }
}
