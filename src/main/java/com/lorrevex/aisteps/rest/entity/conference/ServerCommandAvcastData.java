/*
 * Payload of an "avcast" message. Through @JsonProperty it maps the JSON keys "arg", "room",
 * "room_display_name", "user_display_name" and "id" onto named fields. It extends
 * GenericJsonEntity directly, so it carries no result code and no hasError check.
 */
package com.lorrevex.aisteps.rest.entity.conference;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 * Класс представляет массив ответа сервера на команду "avcast". 
 * 
 */
public class ServerCommandAvcastData extends GenericJsonEntity{

	/**
	 * The raw "arg" string is kept as received; nothing here parses it.
	 */
	@JsonProperty(value = "arg")
	private String conferenceArgument;
	
	@JsonProperty(value = "room")
	private String conferenceSipId;
	
	@JsonProperty(value = "room_display_name")
	private String conferenceDisplayName;
	
	@JsonProperty(value = "user_display_name")
	private String userDisplayName;
	
	/**
	 * The user's SIP identifier arrives under the key "id", not "sip" as in
	 * ServerCommandAconfReply, so the two classes map it differently.
	 */
	@JsonProperty(value = "id")
	private String userSipId;
	
	public String getConferenceArgument() {
		return conferenceArgument;
	}
	
	public String getConferenceDisplayName() {
		return conferenceDisplayName;
	}
	
	public String getConferenceSipId() {
		return conferenceSipId;
	}
	
	public String getUserDisplayName() {
		return userDisplayName;
	}
	
	public String getUserSipId() {
		return userSipId;
	}

	public void setConferenceArgument(String conferenceArgument) {
		this.conferenceArgument = conferenceArgument;
	}
	
	public void setConferenceDisplayName(String conferenceDisplayName) {
		this.conferenceDisplayName = conferenceDisplayName;
	}
	
	public void setConferenceSipId(String conferenceSipId) {
		this.conferenceSipId = conferenceSipId;
	}
	
	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
	}
	
	public void setUserSipId(String userSipId) {
		this.userSipId = userSipId;
	}

	
}
