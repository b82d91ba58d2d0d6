package com.lorrevex.aisteps.filetransfer.common.entity;

/**
 * This class provides a way to send the transfer id of a file that has been
 * completely received.
 *
 */
public class ReceivedFileMeta extends AbstractFileMeta {

	/**
	 * The no-argument form gives the received file a new random transfer id.
	 */
	public ReceivedFileMeta() {
		super();
	}

	public ReceivedFileMeta(String fileTransferId) {
		super(fileTransferId);
	}
}
