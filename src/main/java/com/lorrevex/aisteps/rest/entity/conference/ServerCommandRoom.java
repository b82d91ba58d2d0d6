/*
 * One element of the "rooms" list: an event, a mode string, a SIP ID from "id" and a numeric type.
 * MODE holds the single-character mode markers, and isRoomOwner compares the mode against the
 * owner marker.
 */
package com.lorrevex.aisteps.rest.entity.conference;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 * Класс представляет массив ответа сервера на команду "rooms", каждый элеменет массива представляет собой 
 * команду "room". 
 * 
 */
public class ServerCommandRoom extends GenericJsonEntity{

	/**
	 * 
	 * Класс содержит константы для свойства mode команды "room".
	 * 
	 */
	public static class MODE {

		public static final String ADMIN = "~";
		public static final String MUTED = "m";
		public static final String OWNER = "*";
		public static final String VOICE = "v";
		
	}

	private String event;
	
	private String mode;
	
	@JsonProperty(value = "id")
	private String sipId;
	
	private int type;

	public String getEvent() {
		return event;
	}
	
	public String getMode() {
		return mode;
	}
	
	public String getSipId() {
		return sipId;
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 * Compares the whole mode string with "*", so only a mode exactly equal to OWNER counts. A
	 * null mode throws NullPointerException, so mode must be set before this is called.
	 */
	public boolean isRoomOwner(){
		return getMode().equals(MODE.OWNER);
	}
	
	public void setEvent(String event) {
		this.event = event;
	}
	
	public void setMode(String mode) {
		this.mode = mode;
	}
	
	public void setSipId(String sipId) {
		this.sipId = sipId;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
}
