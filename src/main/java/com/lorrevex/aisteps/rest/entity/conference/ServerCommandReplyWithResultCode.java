package com.lorrevex.aisteps.rest.entity.conference;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 * Класс представляет наиболее общий тип ответа от сервера для команд, например для команд "confreq", "invite", "aconf".
 * 
 */
public class ServerCommandReplyWithResultCode extends GenericJsonEntity{

	/**
	 * A missing "result" key leaves the code at 0, which hasError treats as success.
	 */
	@JsonProperty(value = "result")
	private int resultCode;

	public int getResultCode() {
		return resultCode;
	}

	/**
	 * For example, 1001 is not an error, but 2008 is, even though reqev accepts 2008.
	 */
	public boolean hasError(){
		return getResultCode() >= 2000;
	}
	
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	
}
