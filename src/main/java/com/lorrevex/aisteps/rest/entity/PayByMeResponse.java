/*
 * Status reply whose "result" is a nested Result object holding a "redirectTo" value. Callers read
 * getResult().getRedirectTo() after checking the inherited status.
 */
package com.lorrevex.aisteps.rest.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class PayByMeResponse extends BaseStatusWithResultResponse<PayByMeResponse.Result> {

    /**
     * Static, so Jackson can create it without an enclosing instance.
     */
    public static class Result extends GenericJsonEntity {

        @JsonProperty(value = "redirectTo")
        private String redirectTo;

        public String getRedirectTo() {
            return redirectTo;
        }

        public void setRedirectTo(String redirectTo) {
            this.redirectTo = redirectTo;
        }
    }
}
