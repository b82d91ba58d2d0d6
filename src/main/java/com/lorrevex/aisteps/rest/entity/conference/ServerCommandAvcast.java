/*
 * Holds the server's "avcast" message: the command from "cmd" and its payload as
 * ServerCommandAvcastData, kept in a data field where the other commands use reply.
 */
package com.lorrevex.aisteps.rest.entity.conference;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 * Класс представляет ответ сервера на команду "avcast"
 * 
 */
public class ServerCommandAvcast extends GenericJsonEntity{

	@JsonProperty(value = "cmd")
	private String command;
	/**
	 * This field has no annotation, so Jackson binds it by property name under the key "data".
	 */
	private ServerCommandAvcastData data;
	
	public String getCommand() {
		return command;
	}
	
	public ServerCommandAvcastData getData() {
		return data;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setData(ServerCommandAvcastData data) {
		this.data = data;
	}
	
}
