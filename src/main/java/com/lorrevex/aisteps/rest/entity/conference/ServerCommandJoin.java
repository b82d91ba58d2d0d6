/*
 * Holds the server's reply to "join": the echoed command from "cmd" and a ServerCommandJoinReply
 * with display names and the user's SIP ID.
 */
package com.lorrevex.aisteps.rest.entity.conference;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 *  
 * Данный класс представляет собой ответ сервера на команду join
 * 
 */
public class ServerCommandJoin extends GenericJsonEntity {

	@JsonProperty(value = "cmd")
	private String command;
	/**
	 * This field has no annotation, so Jackson binds it under the key "reply".
	 */
	private ServerCommandJoinReply reply;
	
	public String getCommand() {
		return command;
	}
	
	public ServerCommandJoinReply getReply() {
		return reply;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setReply(ServerCommandJoinReply reply) {
		this.reply = reply;
	}

}
