/*
 * Carries the link preview the server builds for an external URL: the short and full address,
 * title, description, image and an optional warning, all read from snake_case keys by Jackson 1.x.
 * The five string fields have getters and setters, so a preview can also be filled in code. The
 * warning is held in a private nested type with its own message and code.
 */
package com.lorrevex.aisteps.rest.entity.v3.blog;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;

@JsonRootName("item")
public class ExternalUrlPreview extends GenericJsonEntity {
    @JsonProperty("external_url")
    private String externalUrl;
    @JsonProperty("external_url_description")
    private String externalUrlDescription;
    @JsonProperty("external_url_full")
    private String externalUrlFull;
    @JsonProperty("external_url_image")
    private String externalUrlImage;
    @JsonProperty("external_url_title")
    private String externalUrlTitle;
    /**
     * Stays null when the JSON has no warning, and toString then prints null for it.
     */
    @JsonProperty("external_url_warning")
    private ExternalUrlWarning externalUrlWarning;

    public String getExternalUrl() {
        return externalUrl;
    }

    public String getExternalUrlDescription() {
        return externalUrlDescription;
    }

    public String getExternalUrlFull() {
        return externalUrlFull;
    }

    public String getExternalUrlImage() {
        return externalUrlImage;
    }

    public String getExternalUrlTitle() {
        return externalUrlTitle;
    }

    /**
     * Setters cover the five strings only; the warning is set just by parsing.
     */
    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    public void setExternalUrlDescription(String externalUrlDescription) {
        this.externalUrlDescription = externalUrlDescription;
    }

    public void setExternalUrlFull(String externalUrlFull) {
        this.externalUrlFull = externalUrlFull;
    }

    public void setExternalUrlImage(String externalUrlImage) {
        this.externalUrlImage = externalUrlImage;
    }

    public void setExternalUrlTitle(String externalUrlTitle) {
        this.externalUrlTitle = externalUrlTitle;
    }

    /**
     * Example: with title Docs, no image and no warning, this prints externalUrlImage='null',
     * externalUrlTitle='Docs', and ends with externalUrlWarning=null.
     */
    @Override
    public String toString() {
        return "ExternalUrlPreview{" +
                "externalUrlImage='" + externalUrlImage + '\'' +
                ", externalUrlTitle='" + externalUrlTitle + '\'' +
                ", externalUrlDescription='" + externalUrlDescription + '\'' +
                ", externalUrlFull='" + externalUrlFull + '\'' +
                ", externalUrl='" + externalUrl + '\'' +
                ", externalUrlWarning=" + externalUrlWarning +
                '}';
    }

    /**
     * Static, because Jackson 1.9 can't build a non-static inner class from JSON, and the whole
     * preview would fail to parse whenever a warning comes with it.
     */
    private static class ExternalUrlWarning extends GenericJsonEntity {
        @JsonProperty("msg")
        String msg;
        @JsonProperty("code")
        int code;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
        @Override
        public String toString() {
            return "ExternalUrlWarning{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }
}
