/*
 * Stores the user's privacy choices for commenting on posts, contacting, seeing contacts, seeing
 * future posts and writing in the blog. Each is an integer code bound from its JSON key and can be
 * read and changed through its getter and setter.
 */
package com.lorrevex.aisteps.rest.entity.user;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Stores values for privacy settings
 *
 */
public class PrivacySettings extends GenericJsonEntity {

    /**
     * Boxed Integer, so an absent key stays null and can be told apart from a code of 0. Unboxing
     * such a null into an int throws NullPointerException.
     */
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
