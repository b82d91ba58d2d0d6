/*
 * One entry of a chat history list, mapped from short JSON keys: sender, recipient, time, content
 * type, last message body, title and a call id. HistoryListDetailedResponse holds a list of these.
 * isOutgoing() tells the direction by comparing the sender with an identity the caller supplies.
 * Every field is nullable except time, which defaults to 0 when the JSON omits it.
 */
package com.lorrevex.aisteps.rest.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class HistoryChatDetail extends GenericJsonEntity {

    @JsonProperty(value = "src")
    private String messageSentFrom;

    @JsonProperty(value = "dst")
    private String messageSentTo;

    /**
     * Has no annotation, so Jackson binds it by the property name "time". The unit is not fixed by
     * this class.
     */
    private long time;

    @JsonProperty(value = "ctype")
    private String contentType;

    @JsonProperty(value = "body")
    private String lastMessage;

    @JsonProperty(value = "title")
    private String displayName;

    @JsonProperty(value = "c")
    private String sipCallId;

    public HistoryChatDetail() {
        super();
    }

    public String getContentType() {
        return contentType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getMessageSentFrom() {
        return messageSentFrom;
    }

    public String getMessageSentTo() {
        return messageSentTo;
    }

    public String getSipCallId() {
        return sipCallId;
    }

    public long getTime() {
        return time;
    }

    /**
     * True only when "src" exactly equals the given id, for example "alice" against "alice". A
     * null sender gives false, and a null argument also gives false because String.equals(null) is
     * false.
     */
    public boolean isOutgoing(String sentFrom) {
        return getMessageSentFrom() != null &&
                getMessageSentFrom().equals(sentFrom);
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setMessageSentFrom(String messageSentFrom) {
        this.messageSentFrom = messageSentFrom;
    }

    public void setMessageSentTo(String messageSentTo) {
        this.messageSentTo = messageSentTo;
    }

    public void setSipCallId(String sipCallId) {
        this.sipCallId = sipCallId;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
