/*
 * Payment order reply with a root named "response": an integer "order_id" and two amounts,
 * "amount_real" and "amount_real_vat". The amounts are kept as strings exactly as sent, so no
 * parsing or rounding happens here.
 */
package com.lorrevex.aisteps.rest.entity;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;

@JsonRootName(value = "response")
public class OrderPaymentJson extends GenericJsonEntity {

    /**
     * Integer rather than int, so a missing "order_id" stays null instead of becoming 0.
     */
    @JsonProperty(value = "order_id")
    private Integer orderId;

    @JsonProperty(value = "amount_real")
    private String amountReal;

    @JsonProperty(value = "amount_real_vat")
    private String amountRealVat;

    public String getAmountReal() {
        return amountReal;
    }

    public String getAmountRealVat() {
        return amountRealVat;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setAmountReal(String amountReal) {
        this.amountReal = amountReal;
    }

    public void setAmountRealVat(String amountRealVat) {
        this.amountRealVat = amountRealVat;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }
}
