/*
 * Body of the "aconf" reply. It inherits the "result" code and its hasError check from
 * ServerCommandReplyWithResultCode, and adds the "arg" value plus the room and user SIP
 * identifiers.
 */
package com.lorrevex.aisteps.rest.entity.conference;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 * Класс представляет массив ответа сервера на команду "aconf". 
 * 
 */
public class ServerCommandAconfReply extends ServerCommandReplyWithResultCode {

	/**
	 * isEnforceFloor compares the "arg" value against this constant.
	 */
	private static final String COMMAND_ENFORCE_FLOOR = "enforce_floor";
	
	@JsonProperty(value = "arg")
	private String commandName;
	
	@JsonProperty(value = "room")
	private String conferenceSipId;
	
	@JsonProperty(value = "sip")
	private String userSipId;
	
	public String getCommandName() {
		return commandName;
	}
	
	public String getConferenceSipId() {
		return conferenceSipId;
	}
	
	public String getUserSipId() {
		return userSipId;
	}
	
	/**
	 * The equals call is made on the constant, so a missing "arg" (a null commandName) returns
	 * false instead of throwing.
	 */
	public boolean isEnforceFloor(){
		return COMMAND_ENFORCE_FLOOR.equals(commandName);
	}

	public void setCommandName(String commandName) {
		this.commandName = commandName;
	}

	public void setConferenceSipId(String conferenceSipId) {
		this.conferenceSipId = conferenceSipId;
	}

	public void setUserSipId(String userSipId) {
		this.userSipId = userSipId;
	}
	
}
