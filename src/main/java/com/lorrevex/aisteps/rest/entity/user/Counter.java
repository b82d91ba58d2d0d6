/*
 * Holds a user's statistics counts (blogs, followers, friends, hits, pictures, videos and others),
 * each bound from its own JSON key. There are only getters, so every value comes from Jackson's
 * field binding.
 */
package com.lorrevex.aisteps.rest.entity.user;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Represents all info about Statistics of User
 *
 */
public class Counter extends GenericJsonEntity {

    /**
     * Counts are kept as strings exactly as received, so callers must parse them. A missing key
     * leaves null, not 0.
     */
    @JsonProperty(value = "blog_count")
    private String blogCount;

    @JsonProperty(value = "followed_count")
    private String followedCount;

    @JsonProperty(value = "friend_count")
    private String friendCount;

    @JsonProperty(value = "hit_count")
    private String hitCount;

    @JsonProperty(value = "other_count")
    private String otherCount;

    @JsonProperty(value = "pic_count")
    private String picCount;

    @JsonProperty(value = "video_count")
    private String videoCount;

    public String getBlogCount() {
        return blogCount;
    }

    public String getFollowedCount() {
        return followedCount;
    }

    public String getFriendCount() {
        return friendCount;
    }

    public String getHitCount() {
        return hitCount;
    }

    public String getOtherCount() {
        return otherCount;
    }

    public String getPicCount() {
        return picCount;
    }

    public String getVideoCount() {
        return videoCount;
    }


}
