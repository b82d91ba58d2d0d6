package com.lorrevex.aisteps.rest.entity.conference;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 * Данный класс представляет собой ответ сервера на запрос на добавление мероприятия в конференцию (получения 
 * SIP ID конференции для данного мероприятия), то есть класс представляет массив reply ответа сервера на команду "confreq".
 * 
 */
public class ServerCommandConfreqReply extends ServerCommandReplyWithResultCode{

	/**
	 * The conference SIP ID assigned to the event.
	 */
	@JsonProperty(value = "room")
	private String conferenceSipId;
	
	/**
	 * The "id" key is read as a long, so a missing key leaves it at 0.
	 */
	@JsonProperty(value = "id")
	private long roomRequestId;
	
	public String getConferenceSipId() {
		return conferenceSipId;
	}
	
	public long getRoomRequestId() {
		return roomRequestId;
	}

	public void setConferenceSipId(String conferenceSipId) {
		this.conferenceSipId = conferenceSipId;
	}

	public void setRoomRequestId(long roomRequestId) {
		this.roomRequestId = roomRequestId;
	}
	
}
