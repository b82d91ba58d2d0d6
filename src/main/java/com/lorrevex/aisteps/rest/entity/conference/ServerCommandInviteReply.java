/*
 * Body of an "invite" reply. The result code and hasError come from
 * ServerCommandReplyWithResultCode, while "from" and "room" give the inviting owner's SIP ID and
 * the conference SIP ID.
 */
package com.lorrevex.aisteps.rest.entity.conference;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 * Данный класс представляет собой ответ сервера на команду invite
 * 
 */
public class ServerCommandInviteReply extends ServerCommandReplyWithResultCode {

	/**
	 * The "from" value is read as the conference owner's SIP identifier.
	 */
	@JsonProperty(value = "from")
	private String conferenceOwnerSipId;
	
	@JsonProperty(value = "room")
	private String conferenceSipId;
	
	public String getConferenceOwnerSipId() {
		return conferenceOwnerSipId;
	}
	
	public String getConferenceSipId() {
		return conferenceSipId;
	}

	public void setConferenceOwnerSipId(String conferenceOwnerSipId) {
		this.conferenceOwnerSipId = conferenceOwnerSipId;
	}

	public void setConferenceSipId(String conferenceSipId) {
		this.conferenceSipId = conferenceSipId;
	}

}
