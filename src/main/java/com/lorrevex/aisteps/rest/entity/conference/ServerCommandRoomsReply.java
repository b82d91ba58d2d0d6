/*
 * Body of a "rooms" reply: a count, plus the room entries under "list", each one a
 * ServerCommandRoom.
 */
package com.lorrevex.aisteps.rest.entity.conference;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 
 * Класс представляет массив ответа сервера на команду "rooms". 
 * 
 */
public class ServerCommandRoomsReply extends GenericJsonEntity{

	/**
	 * This field is bound under "count" and stored as sent; nothing here checks it against
	 * rooms.size().
	 */
	private int count;
	
	@JsonProperty(value = "list")
	private List<ServerCommandRoom> rooms;

	public int getCount() {
		return count;
	}
	
	public List<ServerCommandRoom> getRooms() {
		return rooms;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public void setRooms(List<ServerCommandRoom> rooms) {
		this.rooms = rooms;
	}
	
}
