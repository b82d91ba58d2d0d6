/*
 * One entry of the "list" member array: a display name, a flags string and the member's SIP ID
 * taken from "id".
 */
package com.lorrevex.aisteps.rest.entity.conference;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 * Класс представляет элемент массива ответа сервера на команду "list". 
 * 
 */
public class ServerCommandListReplyMember extends GenericJsonEntity{
	
	@JsonProperty(value = "display_name")
	private String displayName;
	
	/**
	 * This field has no annotation, so it is bound under "flags" and kept as the raw string, with
	 * no decoding here.
	 */
	private String flags;
	
	@JsonProperty(value = "id")
	private String sipId;

	public String getDisplayName() {
		return displayName;
	}
	
	public String getFlags() {
		return flags;
	}
	
	public String getSipId() {
		return sipId;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public void setFlags(String flags) {
		this.flags = flags;
	}
	
	public void setSipId(String sipId) {
		this.sipId = sipId;
	}
	
}
