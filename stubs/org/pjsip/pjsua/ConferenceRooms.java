// Stand-in for the SIP server's conference manager (the accounts "conf_manager" and the rooms
// "conf..."), part of the SIP server stand-in (SipServer) for the service that no registry serves.
// Written from the app's commands (ConferenceService, ConferenceCommands) and from the JSON replies
// its ServerMessageHandler parses.
package org.pjsip.pjsua;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rooms with their owner, members (each with its mode flags: "*" owner, "~" admin, "v" voice,
 * "m" muted), type (1 video, 2 audio, 4 chat), event and the member on the video floor.
 * conf_manager answers #confreq (a new chat room), #rooms (the sender's rooms) and #reqev (the
 * room of an event, opened by the event's owner). A room answers its members' #invite, #list,
 * #leave, #avcast, #avjoin, #aconf and #umode, and relays their text to the other members as
 * "<sip:member@vod.example>: text". Replies are application/json MESSAGEs from conf_manager or the
 * room; a refused command gets a text "#err ..." from the room. Runs on the server's network thread.
 */
final class ConferenceRooms {
	static final String MANAGER = "conf_manager";
	static final int TYPE_VIDEO = 1, TYPE_AUDIO = 2, TYPE_CHAT = 4;

	private static final class Room {
		final String id;
		final String owner;
		final int type;
		final String eventId;
		final String name;
		final Map<String, String> members = new LinkedHashMap<String, String>();
		String floor;

		Room(String id, String owner, int type, String eventId, String name) {
			this.id = id;
			this.owner = owner;
			this.type = type;
			this.eventId = eventId;
			this.name = name;
		}
	}

	private static final class Event {
		final String owner;
		final int type;
		final String name;

		Event(String owner, int type, String name) {
			this.owner = owner;
			this.type = type;
			this.name = name;
		}
	}

	private final SipServer server;
	private final ObjectMapper json = new ObjectMapper();
	private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	private final Map<String, Event> events = new HashMap<String, Event>();
	/** Display names the users sent with their messages (header cst-display-name). */
	private final Map<String, String> names = new HashMap<String, String>();
	private int nextRoom = 100;

	ConferenceRooms(SipServer server) {
		this.server = server;
	}

	synchronized void reset() {
		rooms.clear();
		events.clear();
		names.clear();
	}

	synchronized void addEvent(String eventId, String ownerSipId, int type, String name) {
		events.put(eventId, new Event(ownerSipId, type, name));
	}

	synchronized void removeEvent(String eventId) {
		events.remove(eventId);
	}

	synchronized boolean isMember(String roomId, String user) {
		Room room = rooms.get(roomId);
		return room != null && room.members.containsKey(user);
	}

	/** A MESSAGE to conf_manager or a room; returns the SIP status of the request. */
	synchronized int onMessage(String from, String to, String contentType, String body, Map<String, String> headers) {
		String displayName = headers != null ? headers.get("cst-display-name") : null;
		if (displayName != null && !displayName.isEmpty()) {
			names.put(from, displayName);
		}
		String text = body != null ? body.trim() : "";
		String[] words = text.split("\\s+");
		if (MANAGER.equals(to)) {
			return manager(from, words);
		}
		Room room = rooms.get(to);
		if (room == null) {
			return 404;
		}
		if (!text.startsWith("#")) {
			if (!room.members.containsKey(from)) {
				return 403;
			}
			for (String member : room.members.keySet()) {
				if (!member.equals(from)) {
					send(room.id, member, "text/plain", "<sip:" + from + "@vod.example>: " + text);
				}
			}
			return 200;
		}
		if ("#avjoin".equals(words[0]) && room.eventId != null) {
			join(room, from, "v");
			return 200;
		}
		if (!room.members.containsKey(from)) {
			return 403;
		}
		switch (words[0]) {
		case "#invite":
			if (words.length < 2 || room.members.containsKey(words[1])) {
				error(room, from, "#err cannot invite " + (words.length < 2 ? "nobody" : words[1]));
			} else {
				join(room, words[1], "");
				Map<String, Object> reply = new LinkedHashMap<String, Object>();
				reply.put("from", room.owner);
				reply.put("room", room.id);
				reply.put("result", 1000);
				send(room.id, words[1], "application/json", command("invite", "reply", reply));
			}
			break;
		case "#list":
			send(room.id, from, "application/json", command("list", "reply", list(room)));
			break;
		case "#leave":
			leave(room, from);
			break;
		case "#avcast":
			for (String member : room.members.keySet()) {
				if (!member.equals(from)) {
					Map<String, Object> data = new LinkedHashMap<String, Object>();
					data.put("arg", "avcast");
					data.put("room", room.id);
					data.put("room_display_name", roomName(room));
					data.put("user_display_name", nameOf(from));
					data.put("id", from);
					send(room.id, member, "application/json", command("avcast", "data", data));
				}
			}
			break;
		case "#avjoin":
			break;
		case "#aconf":
			if (!from.equals(room.owner) || words.length < 3 || !room.members.containsKey(words[2])) {
				error(room, from, "#err aconf refused");
			} else {
				if ("enforce_floor".equals(words[1])) {
					room.floor = words[2];
				} else if ("mute".equals(words[1]) || "unmute".equals(words[1])) {
					setFlag(room, words[2], 'm', "mute".equals(words[1]));
				}
				Map<String, Object> reply = new LinkedHashMap<String, Object>();
				reply.put("arg", words[1]);
				reply.put("room", room.id);
				reply.put("sip", words[2]);
				reply.put("result", 1000);
				for (String member : room.members.keySet()) {
					send(room.id, member, "application/json", command("aconf", "reply", reply));
				}
			}
			break;
		case "#umode":
			if (!from.equals(room.owner) || words.length < 3 || !room.members.containsKey(words[1])
					|| words[2].length() < 2) {
				error(room, from, "#err umode refused");
			} else {
				for (char flag : words[2].substring(1).toCharArray()) {
					setFlag(room, words[1], flag, words[2].charAt(0) == '+');
				}
			}
			break;
		default:
			error(room, from, "#err unknown command " + words[0]);
			break;
		}
		return 200;
	}

	/** An INVITE to a room: members and the event's participants are taken in (200). */
	synchronized int onInvite(SipServer.Call call) {
		Room room = rooms.get(call.to);
		if (room == null) {
			return 404;
		}
		return room.members.containsKey(call.from) ? 200 : 403;
	}

	private int manager(String from, String[] words) {
		switch (words[0]) {
		case "#confreq": {
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			long requestId;
			try {
				requestId = Long.parseLong(words.length > 1 ? words[1] : "");
			} catch (NumberFormatException e) {
				return 400;
			}
			Room room = open(from, TYPE_CHAT, null, null);
			reply.put("room", room.id);
			reply.put("id", requestId);
			reply.put("result", 1001);
			send(MANAGER, from, "application/json", command("confreq", "reply", reply));
			return 200;
		}
		case "#rooms": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Room room : rooms.values()) {
				if (room.members.containsKey(from)) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("id", room.id);
					item.put("mode", room.members.get(from));
					item.put("type", room.type);
					item.put("event", room.eventId);
					list.add(item);
				}
			}
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("count", list.size());
			reply.put("list", list);
			send(MANAGER, from, "application/json", command("rooms", "reply", reply));
			return 200;
		}
		case "#reqev": {
			String eventId = words.length > 1 ? words[1] : null;
			Event event = eventId != null ? events.get(eventId) : null;
			Room room = event != null ? eventRoom(eventId) : null;
			int result;
			if (event == null) {
				result = 2001; // invalid event
			} else if (from.equals(event.owner)) {
				result = room == null ? 1001 : 1000; // room created, or the open room
				if (room == null) {
					room = open(from, event.type, eventId, event.name);
				}
			} else if (room == null) {
				result = 2010; // the owner has not opened the room yet
			} else {
				result = room.members.containsKey(from) ? 2008 : 1000; // already in the room
			}
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("room", room != null ? room.id : null);
			reply.put("event_id", eventId);
			reply.put("name", event != null ? event.name : null);
			reply.put("type", event != null ? event.type : 0);
			reply.put("result", result);
			send(MANAGER, from, "application/json", command("reqev", "reply", reply));
			return 200;
		}
		default:
			send(MANAGER, from, "text/plain", "#err unknown command " + words[0]);
			return 200;
		}
	}

	private Room open(String owner, int type, String eventId, String name) {
		Room room = new Room("conf" + (nextRoom++), owner, type, eventId, name);
		room.members.put(owner, "*");
		rooms.put(room.id, room);
		return room;
	}

	private Room eventRoom(String eventId) {
		for (Room room : rooms.values()) {
			if (eventId.equals(room.eventId)) {
				return room;
			}
		}
		return null;
	}

	/** Adds a member and tells the others with "join". */
	private void join(Room room, String user, String mode) {
		if (room.members.containsKey(user)) {
			return;
		}
		room.members.put(user, mode);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("conf_display_name", roomName(room));
		reply.put("user_display_name", nameOf(user));
		reply.put("usersipid", user);
		for (String member : room.members.keySet()) {
			if (!member.equals(user)) {
				send(room.id, member, "application/json", command("join", "reply", reply));
			}
		}
	}

	/** A member leaves and the others hear "leave"; when the owner leaves, the room is destroyed. */
	private void leave(Room room, String user) {
		room.members.remove(user);
		if (user.equals(room.owner) || room.members.isEmpty()) {
			rooms.remove(room.id);
			for (String member : room.members.keySet()) {
				send(room.id, member, "text/plain", "The room has been destroyed");
			}
			return;
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("conf_display_name", roomName(room));
		reply.put("user_display_name", nameOf(user));
		reply.put("usersipid", user);
		for (String member : room.members.keySet()) {
			send(room.id, member, "application/json", command("leave", "reply", reply));
		}
	}

	private Map<String, Object> list(Room room) {
		List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, String> member : room.members.entrySet()) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("id", member.getKey());
			item.put("display_name", nameOf(member.getKey()));
			item.put("flags", member.getValue());
			members.add(item);
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("event", room.eventId);
		reply.put("type", room.type);
		reply.put("members_nr", members.size());
		reply.put("members_list", members);
		return reply;
	}

	private static void setFlag(Room room, String user, char flag, boolean on) {
		String mode = room.members.get(user).replace(String.valueOf(flag), "");
		room.members.put(user, on ? mode + flag : mode);
	}

	private String nameOf(String user) {
		String name = names.get(user);
		return name != null ? name : user;
	}

	private String roomName(Room room) {
		return room.name != null ? room.name : nameOf(room.owner) + "'s room";
	}

	private String command(String cmd, String key, Map<String, Object> content) {
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		message.put("cmd", cmd);
		message.put(key, content);
		try {
			return json.writeValueAsString(message);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void error(Room room, String to, String text) {
		send(room.id, to, "text/plain", text);
	}

	/** Replies leave after the request's answer, as new MESSAGEs of the server. */
	private void send(final String from, final String to, final String contentType, final String body) {
		server.post(() -> server.send(from, to, contentType, body));
	}
}
