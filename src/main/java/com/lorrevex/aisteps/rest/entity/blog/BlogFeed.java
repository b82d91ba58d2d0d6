/*
 * Maps one blog post from JSON and adds the view logic built on it: ordering by edit time, merging
 * media lists, building a link preview, checking private visibility and formatting relative times.
 * Integer flags such as has_liked are exposed as booleans that are true only for 1. setHasLiked,
 * setLikeCount and setCommentCount change the like and comment state in place. Relative times are
 * computed on each call from the numeric timestamps and the stored time zone offset, not taken
 * from the created_ago and edited_ago strings. A shared post nests another BlogFeed under
 * shared_post.
 */
package com.lorrevex.aisteps.rest.entity.blog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.enums.Security;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;
import com.lorrevex.aisteps.rest.entity.events.EventShort;
import com.lorrevex.aisteps.rest.entity.v3.blog.BlogMedia;
import com.lorrevex.aisteps.rest.entity.v3.blog.ExternalUrlPreview;
import com.lorrevex.aisteps.rest.entity.v3.blog.TaggedUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

import unnamed.Searchable;

public class BlogFeed extends GenericJsonEntity implements Comparable<BlogFeed>, Searchable {

    @JsonProperty(value = "blog_pk")
    private long blogPk;

    @JsonProperty(value = "customer_pk")
    private String customerPk;

    @JsonProperty(value = "display_name")
    private String displayName;

    @JsonProperty(value = "sip")
    private String sip;

    /**
     * blog author's avatar
     */
    @JsonProperty(value = "avatar")
    private String avatar;


    /**
     * blog's image if such exists
     */
    @JsonProperty(value = "crop_img_url")
    private String cropImgUrl;

    /**
     * blog creation date
     */
    @JsonProperty(value = "created")
    private String created;

    /**
     * In seconds, as timeAgo compares it with the current epoch seconds; compareTo sorts on this
     * value, not on createdTimeStamp.
     */
    @JsonProperty(value = "edited_timestamp")
    private long editedTimeStamp;

    @JsonProperty(value = "created_timestamp")
    private long createdTimeStamp;

    /**
     * "n minutes ago"
     */
    @JsonProperty(value = "created_ago")
    private String createdAgo;

    /**
     * "blog edited n minutes ago"
     */
    @JsonProperty(value = "edited_ago")
    private String editedAgo;

    /**
     * blog's text
     */
    @JsonProperty(value = "text")
    private String text;

    /**
     * blog's title
     */
    @JsonProperty(value = "title")
    private String title;

    /**
     * Compared case-insensitively with the name of Security.PRIVATE in isOtherPrivate.
     */
    @JsonProperty(value = "security")
    private String security;

    /* Image attach related */

    @JsonProperty(value = "file_url")
    private String fileUrl;

    /**
     * Sizes come as strings and are only printed by toString.
     */
    @JsonProperty(value = "file_size_x")
    private String fileSizeX;

    @JsonProperty(value = "file_size_y")
    private String fileSizeY;

    @JsonProperty(value = "file_name")
    private String fileName;

    @JsonProperty(value = "file_rotation")
    private int fileRotation;

    @JsonProperty(value = "comment_count")
    private int commentCount;

    @JsonProperty(value = "like_count")
    private int likeCount;

    @JsonProperty(value = "share_count")
    private int shareCount;

    /**
     * 1 means set; hasCommented, hasLiked and hasShared treat every other value as false.
     */
    @JsonProperty(value = "has_commented")
    private int hasCommented;

    @JsonProperty(value = "has_liked")
    private int hasLiked;

    @JsonProperty(value = "has_shared")
    private int hasShared;

    @JsonProperty(value = "own")
    private String own;

    @JsonProperty(value = "post_type")
    private String postType;

    /**
     * Kept as the raw integer; getDeleted applies no mapping.
     */
    @JsonProperty(value = "deleted")
    private int deleted;

    @JsonProperty(value = "shared_by")
    private String sharedBy;

    /**
     * A nested BlogFeed, so toString recurses into it when present.
     */
    @JsonProperty(value = "shared_post")
    private BlogFeed sharedPost;

    @JsonProperty(value = "file_mime")
    private String fileMime;

    /**
     * These three fields drive hasExternalUrlPreview and getExternalUrlPreview.
     */
    @JsonProperty(value = "external_url_image")
    private String externalUrlImage;

    @JsonProperty(value = "external_url_title")
    private String externalUrlTitle;

    @JsonProperty(value = "external_url_description")
    private String externalUrlDescription;

    /**
     * Images and videos share the BlogMedia type; getAllMedias joins them.
     */
    @JsonProperty(value = "images")
    private List<BlogMedia> images;

    @JsonProperty(value = "type")
    private String type;

    @JsonProperty(value = "videos")
    private List<BlogMedia> videos;

    @JsonProperty("tagged_sips")
    private List<TaggedUser> taggedSips;

    @JsonProperty("event")
    private EventShort event;

    @Override
    public int compareTo(BlogFeed another) {
        // Newest edit first: a smaller editedTimeStamp returns 1, so with A at 100 and B at 200,
        // A.compareTo(B) is 1 and a sort puts B before A; equal stamps give 0.
        return getEditedTimeStamp() < another.getEditedTimeStamp() ? 1 : (
                getEditedTimeStamp() == another.getEditedTimeStamp() ? 0 : -1);
    }

    public List<BlogMedia> getAllMedias() {
        // A fresh list on each call, images before videos; a null list is skipped, and if both are
        // null the result is empty.
        List<BlogMedia> mediaList = new ArrayList<BlogMedia>();
        if (images != null)
            mediaList.addAll(images);
        if (videos != null)
            mediaList.addAll(videos);
        return mediaList;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getBlogPk() {
        return blogPk;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Computed from createdTimeStamp on each call; the createdAgo field is not used.
     */
    public String getCreatedAgo(Context context) {
        return timeAgo(context, createdTimeStamp);
    }

    public String getCropImgUrl() {
        return cropImgUrl;
    }

    public String getCustomerPk() {
        return customerPk;
    }

    public int getDeleted() {
        return deleted;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Works like getCreatedAgo but starts from editedTimeStamp.
     */
    public String getEditedAgo(Context context) {
        return timeAgo(context, editedTimeStamp);
    }

    public long getEditedTimeStamp() {
        return editedTimeStamp;
    }

    public EventShort getEvent() {
        return event;
    }

    public boolean isEvent() {
        return event != null;
    }

    public ExternalUrlPreview getExternalUrlPreview() {
        ExternalUrlPreview externalUrlPreview = null;
        // Null unless at least one of the three fields is non-empty; the preview then gets all
        // three, empty ones included.
        if (hasExternalUrlPreview()) {
            externalUrlPreview = new ExternalUrlPreview();
            externalUrlPreview.setExternalUrlTitle(externalUrlTitle);
            externalUrlPreview.setExternalUrlImage(externalUrlImage);
            externalUrlPreview.setExternalUrlDescription(externalUrlDescription);
        }
        return externalUrlPreview;
    }

    public String getFileMime() {
        return fileMime;
    }

    public int getFileRotation() {
        return fileRotation;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public List<BlogMedia> getImages() {
        return images;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getPostType() {
        return postType;
    }

    @Override
    public String getSearchableField() {
        return title;
    }

    public String getSecurity() {
        return security;
    }

    public int getShareCount() {
        return shareCount;
    }

    public String getSharedBy() {
        return sharedBy;
    }

    public BlogFeed getSharedPost() {
        return sharedPost;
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

    public String getTitle() {
        return title;
    }

    public boolean hasCommented() {
        return hasCommented == 1;
    }

    public boolean hasExternalUrlPreview() {
        // TextUtils.isEmpty treats null and "" alike, so any one non-empty field is enough.
        return !TextUtils.isEmpty(externalUrlTitle) || !TextUtils.isEmpty(externalUrlImage)
                || !TextUtils.isEmpty(externalUrlDescription);
    }

    public boolean hasLiked() {
        return hasLiked == 1;
    }

    public boolean hasShared() {
        return hasShared == 1;
    }

    public boolean isOtherPrivate(String customerPk) {
        // True when the post is private and its owner differs from the given customerPk; that same
        // customer's private post, or any non-private post, gives false.
        return security.equalsIgnoreCase(Security.PRIVATE.getName()) && !this.customerPk.equals(customerPk);
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setHasLiked(boolean hasLiked) {
        this.hasLiked = hasLiked ? 1 : 0;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    @SuppressLint("StringFormatMatches")
    public String timeAgo(Context context, long startTimestamp) {
        Resources res = context.getResources();
        // Current time in epoch seconds, shifted by the stored offset times 3600, so the offset is
        // taken as hours; with an offset of 2 the end time moves 7200 seconds ahead.
        long endTimestamp = (new Date().getTime()) / 1000 + ApplicationPreferences.getTimeZoneOffset() * 3600;

        long mSeconds = (endTimestamp - startTimestamp);
        String inTheFutureSuffix = res.getString(R.string.time_ago_suffix);

        // The absolute value makes a start in the future read the same as one in the past.
        double seconds = Math.abs(mSeconds);
        double minutes = seconds / 60;
        double hours = minutes / 60;
        double days = hours / 24;
        // 365.25 days per year averages in leap years.
        double years = days / 365.25;

        String words;
        // The thresholds pick the unit: for a gap of 5400 seconds, minutes is 90, failing both
        // minute tests, and hours is 1.5, so the hours branch runs with Math.round(1.5) = 2.
        if (seconds < 45) {
            words = res.getString(R.string.time_ago_seconds, Math.round(seconds));
        } else if (seconds < 90) {
            words = res.getString(R.string.time_ago_minute, 1);
        } else if (minutes < 45) {
            words = res.getString(R.string.time_ago_minutes, Math.round(minutes));
        } else if (minutes < 90) {
            words = res.getString(R.string.time_ago_hour, 1);
        } else if (hours < 24) {
            words = res.getString(R.string.time_ago_hours, Math.round(hours));
        } else if (hours < 42) {
            words = res.getString(R.string.time_ago_day, 1);
        } else if (days < 30) {
            words = res.getString(R.string.time_ago_days, Math.round(days));
        } else if (days < 45) {
            // Days from 30 up to 45 read as one month.
            words = res.getString(R.string.time_ago_month, 1);
        } else if (days < 365) {
            // Months are days/30 rounded, so 50 days gives Math.round(1.67) = 2.
            words = res.getString(R.string.time_ago_months, Math.round(days / 30));
        } else if (years < 1.5) {
            // From 365 days up to 1.5 years reads as one year; past that, the final branch rounds
            // years, so 2.6 years gives 3.
            words = res.getString(R.string.time_ago_year, 1);
        } else {
            words = res.getString(R.string.time_ago_years, Math.round(years));
        }

        StringBuilder sb = new StringBuilder();
        sb.append(words);

        // The suffix resource is appended whenever it is non-empty, whatever the sign of the gap;
        // trim drops surrounding spaces.
        if (inTheFutureSuffix != null && inTheFutureSuffix.length() > 0) {
            sb.append(" ").append(inTheFutureSuffix);
        }
        return sb.toString().trim();
    }

    @Override
    public String toString() {
        // Dumps every mapped field, the nested sharedPost included.
        return "BlogFeed{" +
                "blogPk=" + blogPk +
                ", customerPk='" + customerPk + '\'' +
                ", displayName='" + displayName + '\'' +
                ", sip='" + sip + '\'' +
                ", avatar='" + avatar + '\'' +
                ", cropImgUrl='" + cropImgUrl + '\'' +
                ", created='" + created + '\'' +
                ", editedTimeStamp=" + editedTimeStamp +
                ", createdTimeStamp=" + createdTimeStamp +
                ", createdAgo='" + createdAgo + '\'' +
                ", editedAgo='" + editedAgo + '\'' +
                ", text='" + text + '\'' +
                ", title='" + title + '\'' +
                ", security='" + security + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", fileSizeX='" + fileSizeX + '\'' +
                ", fileSizeY='" + fileSizeY + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileRotation=" + fileRotation +
                ", commentCount=" + commentCount +
                ", likeCount=" + likeCount +
                ", shareCount=" + shareCount +
                ", hasCommented=" + hasCommented +
                ", hasLiked=" + hasLiked +
                ", hasShared=" + hasShared +
                ", own='" + own + '\'' +
                ", postType='" + postType + '\'' +
                ", deleted=" + deleted +
                ", sharedBy='" + sharedBy + '\'' +
                ", sharedPost=" + sharedPost +
                ", fileMime='" + fileMime + '\'' +
                ", externalUrlImage='" + externalUrlImage + '\'' +
                ", externalUrlTitle='" + externalUrlTitle + '\'' +
                ", externalUrlDescription='" + externalUrlDescription + '\'' +
                ", images=" + images +
                ", type='" + type + '\'' +
                ", videos='" + videos + '\'' +
                ", event=" + event +
                '}';
    }
}
