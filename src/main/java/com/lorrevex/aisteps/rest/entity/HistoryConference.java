/*
 * A conference chat read from history. "dst" is bound to chatName, and a list of HistoryMessage
 * items is bound to messages. HistoryConferenceListResponse collects these objects.
 */
package com.lorrevex.aisteps.rest.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class HistoryConference extends GenericJsonEntity {

    @JsonProperty(value = "dst")
    private String chatName;
    /**
     * Not annotated, so the JSON key is "messages". It stays null when the key is absent, so
     * callers should check before iterating.
     */
    private List<HistoryMessage> messages;

    public HistoryConference() {
        super();
    }

    public String getChatName() {
        return chatName;
    }

    public List<HistoryMessage> getMessages() {
        return messages;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public void setMessages(List<HistoryMessage> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "HistoryConference [chatName=" + chatName + ", messages="
                + messages + "]";
    }
}
