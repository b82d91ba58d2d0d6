/*
 * Body of a "leave" reply, naming the conference and the user by display name and giving the
 * user's SIP ID. It uses the same three JSON keys as ServerCommandJoinReply, and it extends
 * GenericJsonEntity directly, so no "result" code is mapped.
 */
package com.lorrevex.aisteps.rest.entity.conference;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 * Класс представляет массив ответа сервера на команду "leave". 
 * 
 */
public class ServerCommandLeaveReply extends GenericJsonEntity{

	@JsonProperty(value = "conf_display_name")
	private String conferenceDisplayName;
	
	@JsonProperty(value = "user_display_name")
	private String userDisplayName;
	
	/**
	 * The SIP ID comes under "usersipid", a key distinct from the "sip" and "id" keys used by
	 * other replies.
	 */
	@JsonProperty(value = "usersipid")
	private String userSipId;

	public String getConferenceDisplayName() {
		return conferenceDisplayName;
	}
	
	public String getUserDisplayName() {
		return userDisplayName;
	}
	
	public String getUserSipId() {
		return userSipId;
	}
	
	public void setConferenceDisplayName(String conferenceDisplayName) {
		this.conferenceDisplayName = conferenceDisplayName;
	}
	
	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
	}
	
	public void setUserSipId(String userSipId) {
		this.userSipId = userSipId;
	}
	
}
