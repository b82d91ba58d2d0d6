/*
 * Base for the JSON entities here. Unknown JSON keys are ignored during mapping, and the object
 * carries an HTTP status code that is set through setResponseHttpCode.
 */
package com.lorrevex.aisteps.rest.entity;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GenericJsonEntity implements Serializable {

    /**
     * Zero until set, so isOk() and isNoContent() both return false before a code is recorded.
     */
    private int responseHttpCode;

    public GenericJsonEntity() {
        super();
    }

    public int getResponseHttpCode() {
        return responseHttpCode;
    }

    public boolean isNoContent() {
        return responseHttpCode == 204;
    }

    public boolean isOk() {
        return responseHttpCode == 200;
    }

    /**
     * Goes through isOk(), so a subclass that overrides it, such as BaseStatusResponse, changes
     * what counts as success; 204 still qualifies either way.
     */
    public boolean isSuccess() {
        return isOk() || isNoContent();
    }

    public void setResponseHttpCode(int responseHttpCode) {
        this.responseHttpCode = responseHttpCode;
    }

    public String toString() {
        return "GenericJsonEntity{" +
                "responseHttpCode=" + responseHttpCode +
                '}';
    }
}
