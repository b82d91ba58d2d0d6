/*
 * Maps a blog image's file data from JSON: name, rotation, pixel sizes, URLs and MIME type. Only
 * file has a setter; every other field is filled from JSON and read through getters.
 */
package com.lorrevex.aisteps.rest.entity.blog;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

public class BlogImage extends GenericJsonEntity {

    @JsonProperty(value = "file")
    private String file;

    @JsonProperty(value = "file_name")
    private String fileName;

    /**
     * An Integer, so a missing "file_rotation" is null, unlike the primitive int in BlogFeed,
     * which falls back to 0.
     */
    @JsonProperty(value = "file_rotation")
    private Integer fileRotation;

    /**
     * Sizes arrive as strings and are not parsed here.
     */
    @JsonProperty(value = "file_size_x")
    private String fileSizeX;

    @JsonProperty(value = "file_size_y")
    private String fileSizeY;

    @JsonProperty(value = "file_url")
    private String fileUrl;

    @JsonProperty(value = "crop_img_url")
    private String cropImgUrl;

    @JsonProperty(value = "file_mime")
    private String fileMime;

    public String getCropImgUrl() {
        return cropImgUrl;
    }

    public String getFile() {
        return file;
    }

    public String getFileMime() {
        return fileMime;
    }

    public String getFileName() {
        return fileName;
    }

    public Integer getFileRotation() {
        return fileRotation;
    }

    public String getFileSizeX() {
        return fileSizeX;
    }

    public String getFileSizeY() {
        return fileSizeY;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
