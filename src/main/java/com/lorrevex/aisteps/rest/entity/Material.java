/*
 * A downloadable material record. It holds the "material_pk" id, a title, a file name, the "file"
 * link and two thumbnail links for the sizes named in their keys, 144x144 and 606x370. Every field
 * is a nullable String filled by Jackson through the annotated names. toString() lists all six
 * fields for logging.
 */
package com.lorrevex.aisteps.rest.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class Material extends GenericJsonEntity {

    @JsonProperty(value = "material_pk")
    private String id;

    @JsonProperty(value = "title")
    private String title;

    /**
     * The JSON key "name" holds the file name, "title" holds the display title, and "file" holds
     * the link itself.
     */
    @JsonProperty(value = "name")
    private String fileName;

    @JsonProperty(value = "file")
    private String link;

    @JsonProperty(value = "file_144x144")
    private String squareThumbnail;

    @JsonProperty(value = "file_606x370")
    private String rectThumbnail;

    public Material() {
        super();
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getRectThumbnail() {
        return rectThumbnail;
    }

    public String getSquareThumbnail() {
        return squareThumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setRectThumbnail(String rectThumbnail) {
        this.rectThumbnail = rectThumbnail;
    }

    public void setSquareThumbnail(String squareThumbnail) {
        this.squareThumbnail = squareThumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The inherited responseHttpCode is not included in this output.
     */
    public String toString() {
        return "Material{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", fileName='" + fileName + '\'' +
                ", link='" + link + '\'' +
                ", squareThumbnail='" + squareThumbnail + '\'' +
                ", rectThumbnail='" + rectThumbnail + '\'' +
                '}';
    }
}
