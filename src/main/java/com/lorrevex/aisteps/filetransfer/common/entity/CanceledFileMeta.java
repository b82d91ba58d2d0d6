package com.lorrevex.aisteps.filetransfer.common.entity;

/**
 * This class provides a way to send the transfer id of a file that is being canceled
 */
public class CanceledFileMeta extends AbstractFileMeta {

	/**
	 * The no-argument form gives the canceled file a new random transfer id.
	 */
	public CanceledFileMeta() {
		super();
	}

	public CanceledFileMeta(String fileTransferId) {
		super(fileTransferId);
	}
}
