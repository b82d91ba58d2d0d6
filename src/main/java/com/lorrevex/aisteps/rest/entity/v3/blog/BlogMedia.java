/*
 * Holds one media item from a blog response as read by Jackson 1.x, which fills the private fields
 * straight from the snake_case JSON keys named in each @JsonProperty. It extends BaseRestResponse
 * and offers getters plus a toString that lists all ten fields.
 */
package com.lorrevex.aisteps.rest.entity.v3.blog;

import com.lorrevex.aisteps.rest.entity.v3.BaseRestResponse;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;

/**
 * The item root name applies only when the mapper wraps or unwraps root values; otherwise the
 * fields are read from the top level of the JSON.
 */
@JsonRootName("item")
public class BlogMedia extends BaseRestResponse {
    @JsonProperty("pk")
    private String pk;
    @JsonProperty("url")
    private String url;
    @JsonProperty("url_crop")
    private String urlCrop;
    @JsonProperty("mime_type")
    private String mimeType;
    @JsonProperty("file_name")
    private String fileName;
    /**
     * Width, height and rotation are plain ints, so a missing key leaves them at 0.
     */
    @JsonProperty("width")
    private int width;
    @JsonProperty("height")
    private int height;
    @JsonProperty("rotation")
    private int rotation;
    @JsonProperty("img_url")
    private String imgUrl;
    @JsonProperty("status")
    private int status;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPk() {
        return pk;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlCrop() {
        return urlCrop;
    }

    @Override
    public String toString() {
        return "BlogMedia{" +
                "pk='" + pk + '\'' +
                ", url='" + url + '\'' +
                ", urlCrop='" + urlCrop + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", fileName='" + fileName + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", rotation=" + rotation +
                ", imgUrl='" + imgUrl + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
