/*
 * Mirrors one Facebook sync connection's settings and state. Every field is bound to a snake_case
 * JSON key and has a plain getter and setter, so a caller can change any value on the object
 * Jackson built. The three flags and sync_private are ints, and the timestamps are raw strings;
 * nothing here checks or converts them.
 */
package com.lorrevex.aisteps.rest.entity.blog.socialsync;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonRootName;

/**
 * Jackson uses "item" as the wrapping key only when the mapper has root wrapping or unwrapping
 * turned on; otherwise this annotation has no effect.
 */
@JsonRootName("item")
public class FacebookConnectionStatus extends GenericJsonEntity {

    @JsonProperty("auto_post")
    private int autoPost;

    @JsonProperty("do_export")
    private int doExport;

    @JsonProperty("do_import")
    private int doImport;

    @JsonProperty("created")
    private String created;

    @JsonProperty("last_export")
    private String lastExport;

    @JsonProperty("last_import")
    private String lastImport;

    @JsonProperty("sync_private")
    private int syncPrivate;

    /**
     * The access token is held exactly as received or set, and is serialized under "access_token"
     * like every other field here.
     */
    @JsonProperty("access_token")
    private String accessToken;

    public int getAutoPost() {
        return autoPost;
    }

    public String getCreated() {
        return created;
    }

    public int getDoExport() {
        return doExport;
    }

    public int getDoImport() {
        return doImport;
    }

    public String getLastExport() {
        return lastExport;
    }

    public String getLastImport() {
        return lastImport;
    }

    public int getSyncPrivate() {
        return syncPrivate;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAutoPost(int autoPost) {
        this.autoPost = autoPost;
    }

    public void setDoExport(int doExport) {
        this.doExport = doExport;
    }

    public void setDoImport(int doImport) {
        this.doImport = doImport;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setLastExport(String lastExport) {
        this.lastExport = lastExport;
    }

    public void setLastImport(String lastImport) {
        this.lastImport = lastImport;
    }

    public void setSyncPrivate(int syncPrivate) {
        this.syncPrivate = syncPrivate;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
