package com.lorrevex.aisteps.rest.entity.conference;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The common head of every server command message: only its "cmd" key is read, to pick the
 * concrete ServerCommand* class that parses the whole message.
 */
public class ServerCommand extends GenericJsonEntity {

	/**
	 * Command names as sent in "cmd", upper-cased.
	 */
	public enum COMMAND {
		JOIN, LEAVE, INVITE, LIST, ROOMS, REQEV, ACONF, CONFREQ, AVCAST, MSG_REPORT
	}

	@JsonProperty(value = "cmd")
	private String command;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

}
