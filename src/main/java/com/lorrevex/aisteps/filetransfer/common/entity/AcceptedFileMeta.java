package com.lorrevex.aisteps.filetransfer.common.entity;

/**
 * One file's answer in an accept message: the transfer id (JSON "id") and whether the receiver
 * accepted it.
 */
public class AcceptedFileMeta extends AbstractFileMeta {

	private boolean accepted;

	public AcceptedFileMeta() {
	}

	public boolean isAccepted() {
		return accepted;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}
}
