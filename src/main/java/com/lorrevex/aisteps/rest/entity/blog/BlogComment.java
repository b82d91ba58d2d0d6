/*
 * Maps one blog comment from JSON, including author display data, like state, tagged users and
 * attached images. The @JsonRootName gives "item" as the wrapper key Jackson uses when root
 * wrapping is on. Several fields have no getter; of those, authorName and blogPk show up only in
 * toString. Like state is kept as the integer flag the JSON carries and is turned into a boolean
 * only by hasLiked and setHasLiked.
 */
package com.lorrevex.aisteps.rest.entity.blog;

import com.lorrevex.aisteps.rest.entity.v3.BaseRestResponse;
import com.lorrevex.aisteps.rest.entity.v3.blog.BlogMedia;
import com.lorrevex.aisteps.rest.entity.v3.blog.TaggedUser;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;

@JsonRootName("item")
public class BlogComment extends BaseRestResponse{

    @JsonProperty("blog_comment_pk")
    private int blogCommentPk;

    /**
     * Dates come as strings here, unix_time_created included, so nothing is parsed in this class.
     */
    @JsonProperty("loc_created")
    private String locCreated;

    @JsonProperty("text")
    private String text;

    @JsonProperty("type")
    private String type;

    @JsonProperty("author_name")
    private String authorName;

    @JsonProperty("blog_pk")
    private long blogPk;

    @JsonProperty("customer_pk")
    private int customerPk;

    @JsonProperty("sip")
    private String sip;

    @JsonProperty("foto")
    private String foto;

    @JsonProperty("display_std")
    private String displayStd;

    @JsonProperty("display_pro")
    private String displayPro;

    @JsonProperty("foto_std")
    private String fotoStd;

    @JsonProperty("created")
    private String created;

    @JsonProperty("unix_time_created")
    private String unixTimeCreated;

    @JsonProperty("created_ago")
    private String createdAgo;

    @JsonProperty("like_count")
    private int likeCount;

    /**
     * 1 means liked; hasLiked treats any other value as not liked.
     */
    @JsonProperty("has_liked")
    private int hasLiked;

    @JsonProperty("lj_userid")
    private int livJourUserId;

    @JsonProperty("lj_username")
    private String livJourUserName;

    @JsonProperty("lj_comment_id")
    private String livJourCommentId;

    @JsonProperty("lj_subject")
    private String livJourSubject;

    @JsonProperty("tagged_sips")
    private List<TaggedUser> taggedSips;

    @JsonProperty("images")
    private List<BlogMedia> images;

    public int getBlogCommentPk() {
        return blogCommentPk;
    }

    public String getCreatedAgo() {
        return createdAgo;
    }

    public int getCustomerPk() {
        return customerPk;
    }

    public String getDisplayPro() {
        return displayPro;
    }

    public String getDisplayStd() {
        return displayStd;
    }

    public String getFoto() {
        return foto;
    }

    public String getFotoStd() {
        return fotoStd;
    }

    public List<BlogMedia> getImages() {
        return images;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getSip() {
        return sip;
    }

    public List<TaggedUser> getTaggedSips() {
        return taggedSips;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    /**
     * True only for exactly 1, so 0, 2 or a negative value all give false.
     */
    public boolean hasLiked() {
        return (hasLiked == 1);
    }

    /**
     * Writes 1 or 0 back, so a later hasLiked call and serialization agree with the boolean given.
     */
    public void setHasLiked(boolean hasLiked) {
        this.hasLiked = hasLiked ? 1 : 0;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    @Override
    public String toString() {
        // Prints a subset of fields; ids such as blogCommentPk and the media lists are left out.
        return "BlogComment{" +
                "text='" + text + '\'' +
                ", blogPk=" + blogPk +
                ", customerPk=" + customerPk +
                ", foto='" + foto + '\'' +
                ", likeCount=" + likeCount +
                ", hasLiked=" + hasLiked +
                ", authorName='" + authorName + '\'' +
                ", createdAgo='" + createdAgo + '\'' +
                '}';
    }
}
