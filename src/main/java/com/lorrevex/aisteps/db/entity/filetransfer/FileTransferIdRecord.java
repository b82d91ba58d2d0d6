package com.lorrevex.aisteps.db.entity.filetransfer;

import com.j256.ormlite.field.DatabaseField;

/**
 * Abstract class to identify a file transfer record in the database based on a file transfer id.
 */
public abstract class FileTransferIdRecord {
	/**
	 * Column name used by queries on every subclass table.
	 */
	public static final String FILE_TRANSFER_ID_COLUMN_NAME = "fileTransferId";

	/**
	 * The transfer id is the primary key of each subclass table, so each table holds one record
	 * per transfer.
	 */
	@DatabaseField(canBeNull = false, uniqueCombo = true, id = true)
	private String fileTransferId;

	/**
	 * Get current file transfer id.
	 * 
	 * @return Returns the object's file transfer id.
	 */
	public String getFileTransferId() {
		return fileTransferId;
	}

	/**
	 * Set the object's file transfer id.
	 * 
	 * @param fileTransferId The id to associate.
	 */
	public void setFileTransferId(String fileTransferId) {
		this.fileTransferId = fileTransferId;
	}

}
