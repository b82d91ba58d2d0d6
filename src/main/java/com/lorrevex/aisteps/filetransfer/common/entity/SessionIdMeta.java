package com.lorrevex.aisteps.filetransfer.common.entity;

/**
 * Session message that names a TURN file session by its id (JSON "id").
 */
public class SessionIdMeta extends SessionMeta {

	private String id;

	public SessionIdMeta() {
	}

	public SessionIdMeta(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
