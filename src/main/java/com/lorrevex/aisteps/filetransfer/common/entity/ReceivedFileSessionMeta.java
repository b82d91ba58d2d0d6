/*
 * Session message carrying one received file's metadata under a session id.
 */
package com.lorrevex.aisteps.filetransfer.common.entity;

public class ReceivedFileSessionMeta extends SessionIdMeta {

	private ReceivedFileMeta receivedFileMeta;

	public ReceivedFileSessionMeta() {
	}

	/**
	 * This constructor presets the method to "received", while the no-argument one leaves that to
	 * the setters.
	 */
	public ReceivedFileSessionMeta(ReceivedFileMeta receivedFileMeta, String id) {
		setId(id);
		this.receivedFileMeta = receivedFileMeta;
		setMethod(METHOD_RECEIVED);
	}

	public ReceivedFileMeta getReceivedFileMeta() {
		return receivedFileMeta;
	}

	public void setReceivedFileMeta(ReceivedFileMeta receivedFileMeta) {
		this.receivedFileMeta = receivedFileMeta;
	}
}
