/*
 * Read-only holder for a blog user's profile as Jackson maps it from JSON: display, status and
 * small-photo strings plus the user's key. Jackson fills each private field through its
 * @JsonProperty name, and a plain getter reads it back. There are no setters or derived values.
 */
package com.lorrevex.aisteps.rest.entity.blog;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class BlogUser extends GenericJsonEntity {
    public String getDisplayPro() {
        return displayPro;
    }

    public String getDisplayStd() {
        return displayStd;
    }

    public String getPhotoSmall() {
        return photoSmall;
    }

    public String getStatusPro() {
        return statusPro;
    }

    public String getStatusStd() {
        return statusStd;
    }

    @JsonProperty("status_std")
    private String statusStd;

    @JsonProperty("status_pro")
    private String statusPro;

    @JsonProperty("display_std")
    private String displayStd;

    @JsonProperty("display_pro")
    private String displayPro;

    @JsonProperty("foto_small")
    private String photoSmall;

    /**
     * The user key comes from the "customer_pk" key and stays a String; it is never parsed into a
     * number.
     */
    @JsonProperty("customer_pk")
    private String userId;

    public String getUserId() {
        return userId;
    }
}
