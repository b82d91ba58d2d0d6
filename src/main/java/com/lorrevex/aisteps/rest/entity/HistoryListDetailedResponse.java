/*
 * Reply wrapping a list of HistoryChatDetail entries. Jackson binds by the setter name, so the key
 * is "chats" even though the parameter is called history.
 */
package com.lorrevex.aisteps.rest.entity;

import java.util.List;

public class HistoryListDetailedResponse extends GenericJsonEntity {

    private List<HistoryChatDetail> chats;


    public HistoryListDetailedResponse() {
        super();
    }

    public List<HistoryChatDetail> getChats() {
        return chats;
    }

    public void setChats(List<HistoryChatDetail> history) {
        this.chats = history;
    }
}
