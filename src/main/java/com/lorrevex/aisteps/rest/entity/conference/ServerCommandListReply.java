/*
 * Body of a "list" reply: an event id and type, plus the members given twice, as a count under
 * "members_nr" and as ServerCommandListReplyMember entries under "members_list".
 */
package com.lorrevex.aisteps.rest.entity.conference;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 * Класс представляет массив ответа сервера на команду "list". 
 * 
 */
public class ServerCommandListReply extends GenericJsonEntity{

	@JsonProperty(value = "event")
	private String eventId;
	
	@JsonProperty(value = "type")
	private int eventType;
	
	/**
	 * The count is stored as sent; nothing here checks it against members.size(), so the two can
	 * differ.
	 */
	@JsonProperty(value = "members_nr")
	private long memberCount;
	
	/**
	 * This stays null when "members_list" is absent, so callers should check it before iterating.
	 */
	@JsonProperty(value = "members_list")
	private List<ServerCommandListReplyMember> members;

	public String getEventId() {
		return eventId;
	}
	
	public int getEventType() {
		return eventType;
	}
	
	public long getMemberCount() {
		return memberCount;
	}
	
	public List<ServerCommandListReplyMember> getMembers() {
		return members;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public void setMemberCount(long memberCount) {
		this.memberCount = memberCount;
	}

	public void setMembers(List<ServerCommandListReplyMember> members) {
		this.members = members;
	}
	
}
