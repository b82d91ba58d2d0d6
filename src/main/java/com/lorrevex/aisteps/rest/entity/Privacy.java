/*
 * Five privacy options, each an Integer under its own JSON key, with a root named "item". The full
 * constructor lets code build an instance to send, and the empty one serves Jackson. Options stay
 * null when absent, so a partly filled object leaves those options unset. This class does not
 * define what the integer values mean.
 */
package com.lorrevex.aisteps.rest.entity;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;

@JsonRootName(value = "item")
public class Privacy extends GenericJsonEntity {

    @JsonProperty(value = "comment_my_posts")
    private Integer commentMyPosts;

    @JsonProperty(value = "contact_me")
    private Integer contactMe;

    @JsonProperty(value = "see_my_contacts")
    private Integer seeMyContacts;

    @JsonProperty(value = "see_my_future_posts")
    private Integer seeMyFuturePosts;

    @JsonProperty(value = "write_in_my_blog")
    private Integer writeInMyBlog;

    /**
     * No-argument constructor that Jackson needs to create the instance before it applies the
     * properties.
     */
    public Privacy() {
    }

    /**
     * The argument order differs from the field order: contactMe, seeMyContacts, seeMyFuturePosts,
     * commentMyPosts, writeInMyBlog. All five are Integer, so swapped arguments still compile;
     * check positions when calling.
     */
    public Privacy(Integer contactMe, Integer seeMyContacts, Integer seeMyFuturePosts, Integer commentMyPosts, Integer writeInMyBlog) {
        this.contactMe = contactMe;
        this.seeMyContacts = seeMyContacts;
        this.seeMyFuturePosts = seeMyFuturePosts;
        this.commentMyPosts = commentMyPosts;
        this.writeInMyBlog = writeInMyBlog;
    }

    public Integer getCommentMyPosts() {
        return commentMyPosts;
    }

    public Integer getContactMe() {
        return contactMe;
    }

    public Integer getSeeMyContacts() {
        return seeMyContacts;
    }

    public Integer getSeeMyFuturePosts() {
        return seeMyFuturePosts;
    }

    public Integer getWriteInMyBlog() {
        return writeInMyBlog;
    }

    public void setCommentMyPosts(Integer commentMyPosts) {
        this.commentMyPosts = commentMyPosts;
    }

    public void setContactMe(Integer contactMe) {
        this.contactMe = contactMe;
    }

    public void setSeeMyContacts(Integer seeMyContacts) {
        this.seeMyContacts = seeMyContacts;
    }

    public void setSeeMyFuturePosts(Integer seeMyFuturePosts) {
        this.seeMyFuturePosts = seeMyFuturePosts;
    }

    public void setWriteInMyBlog(Integer writeInMyBlog) {
        this.writeInMyBlog = writeInMyBlog;
    }

}
