/*
 * Body of a "reqev" reply: the room SIP ID, event id, name and numeric type, plus the inherited
 * "result" code. getErrorMessage turns codes 2000 to 2014 into symbolic names.
 * isEventConferenceCreatedSuccessfully decides whether the conference can be opened, and for some
 * codes its answer differs from the inherited hasError.
 */
package com.lorrevex.aisteps.rest.entity.conference;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 * Класс представляет массив ответа сервера на команду "reqev". 
 * 
 */
public class ServerCommandReqevReply extends ServerCommandReplyWithResultCode {

	//ошибки, которые всё же позволяют открыть конференцию, то есть это не совсем ошибки
	private static final int CONF_REQEV_OK 					 = 1000;
	/**
	 * Codes 1000 and 1001 are below 2000, so the inherited hasError returns false for them.
	 */
	private static final int CONF_REQEV_ROOM_CREATED 		 = 1001;
	/**
	 * Codes 2008 and 2013 are at least 2000, so hasError reports true for them, yet
	 * isEventConferenceCreatedSuccessfully accepts them. Use that method, not hasError, to decide
	 * whether to open the conference.
	 */
	private static final int CONF_REQEV_ALREADY_IN_ROOM1	 = 2008;
	private static final int CONF_REQEV_ALREADY_IN_ROOM2	 = 2013;
	
	/**
	 * These are the values of "type" tested by isAudioType and isVideoType. A missing "type"
	 * leaves eventType at 0, which matches neither.
	 */
	public static final int AUDIO_TYPE = 2;
	public static final int VIDEO_TYPE = 1;
	
	@JsonProperty(value = "room")
	private String conferenceSipId;
	
	@JsonProperty(value = "event_id")
	private String eventId;
	
	@JsonProperty(value = "name")
	private String eventName;
	
	@JsonProperty(value = "type")
	private int eventType;
	
	public String getConferenceSipId() {
		return conferenceSipId;
	}
	
	/**
	 * Maps the result code to its symbolic name. Any code outside 2000 to 2014, including the
	 * accepted codes 1000 and 1001, falls to the default text; for example, 1000 gives "could not
	 * parse error code,not defined error code = 1000".
	 */
	public String getErrorMessage(){
		String result;
		switch (getResultCode()) {
		case 2000:
			result = "CONF_REQEV_UNKNOWN_ERROR";
			break;
		case 2001:
			result = "CONF_REQEV_INVALID_EVENT";
			break;
		case 2002:
			result = "CONF_REQEV_DB_NOT_FOUND";
			break;
		case 2003:
			result = "CONF_REQEV_FOREIGN_EVENT";
			break;
		case 2004:
			result = "CONF_REQEV_EVENT_ENDED";
			break;
		case 2005:
			result = "CONF_REQEV_EVENT_NOT_STARTED";
			break;
		case 2006:
			result = "CONF_REQEV_NO_ROOM_ERROR1";
			break;
		case 2007:
			result = "CONF_REQEV_NO_ROOM_ERROR2";
			break;
		case CONF_REQEV_ALREADY_IN_ROOM1:
			result = "CONF_REQEV_ALREADY_IN_ROOM1";
			break;
		case 2009:
			result = "CONF_REQEV_CANNOT_ADD_OWNER1";
			break;
		case 2010:
			result = "CONF_REQEV_ROOM_NOT_OPEN";
			break;
		case 2011:
			result = "CONF_REQEV_ROOM_NOT_FOUND";
			break;
		case 2012:
			result = "CONF_REQEV_CANNOT_GET_ROOM";
			break;
		case CONF_REQEV_ALREADY_IN_ROOM2:
			result = "CONF_REQEV_ALREADY_IN_ROOM2";
			break;
		case 2014:
			result = "CONF_REQEV_CANNOT_ADD_OWNER2";
			break;
		default:
			result = "could not parse error code,not defined error code = " + getResultCode();
			break;
		}
		return result;
	}
	
	public String getEventId() {
		return eventId;
	}
	
	public String getEventName() {
		return eventName;
	}
	
	public int getEventType() {
		return eventType;
	}
	
	public boolean isAudioType(){
		return eventType == AUDIO_TYPE;
	}
	
	public boolean isEventConferenceCreatedSuccessfully() {
		switch (getResultCode()) {
		case CONF_REQEV_OK:
		case CONF_REQEV_ROOM_CREATED:
		case CONF_REQEV_ALREADY_IN_ROOM1:
		case CONF_REQEV_ALREADY_IN_ROOM2:
			//вот с этими кодами ответа - все норм, ошибкой их можно назвать с большой натяжкой
			return true;
		default://а для всех остальных кодов - мы создать мероприятие не сможем
			return false;
		}
	}
	
	public boolean isVideoType(){
		return eventType == VIDEO_TYPE;
	}
	
	public void setConferenceSipId(String conferenceSipId) {
		this.conferenceSipId = conferenceSipId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}
	
}
