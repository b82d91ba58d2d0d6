/*
 * Holds the server's reply to "reqev": the echoed command from "cmd" and a ServerCommandReqevReply
 * with the result code and event details.
 */
package com.lorrevex.aisteps.rest.entity.conference;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 * Класс представляет ответ сервера на команду "reqev" 
 * 
 */
public class ServerCommandReqev extends GenericJsonEntity{

	@JsonProperty(value = "cmd")
	private String command;
	/**
	 * This field has no annotation, so Jackson binds it under the key "reply".
	 */
	private ServerCommandReqevReply reply;
	
	public String getCommand() {
		return command;
	}
	
	public ServerCommandReqevReply getReply() {
		return reply;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setReply(ServerCommandReqevReply reply) {
		this.reply = reply;
	}

	
}
