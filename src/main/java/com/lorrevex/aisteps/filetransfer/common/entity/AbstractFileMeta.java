/*
 * Base for per-file transfer metadata sent as JSON, holding a transfer id plus the sender and
 * receiver SIP ids. The no-argument constructor draws a random UUID as the id, while passing an id
 * lets both peers name the same transfer.
 */
package com.lorrevex.aisteps.filetransfer.common.entity;

import java.util.UUID;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * This class provides a base class for file transfer meta data. It has
 * a unique <code>id</code> for the transfer.
 *
 */

public abstract class AbstractFileMeta extends GenericJsonEntity {

	/**
	 * Mapped to the JSON key "id" rather than the field name.
	 */
	@JsonProperty("id")
	private String fileTransferId;
	private String receiverSipId;
	private String senderSipId;

	public AbstractFileMeta() {
		setFileTransferId(UUID.randomUUID().toString());
	}

	public AbstractFileMeta(String fileTransferId) {
		setFileTransferId(fileTransferId);
	}

	public String getFileTransferId() {
		return fileTransferId;
	}

	public String getReceiverSipId() {
		return receiverSipId;
	}

	public String getSenderSipId() {
		return senderSipId;
	}

	public void setFileTransferId(String fileTransferId) {
		this.fileTransferId = fileTransferId;
	}

	public void setReceiverSipId(String receiverSipId) {
		this.receiverSipId = receiverSipId;
	}

	public void setSenderSipId(String senderSipId) {
		this.senderSipId = senderSipId;
	}
}
