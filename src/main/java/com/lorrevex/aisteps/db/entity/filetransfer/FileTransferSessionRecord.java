package com.lorrevex.aisteps.db.entity.filetransfer;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Object representing each entry of the table associating a {@link FileTransferRecord} with a communication session.
 */
@DatabaseTable
public class FileTransferSessionRecord {

	public static final String SESSION_ID_COLUMN_NAME = "sessionId";
	/**
	 * Same column name as in FileTransferIdRecord, so rows can be matched to transfer records by
	 * this value.
	 */
	public static final String FILE_TRANSFER_ID_COLUMN_NAME = "fileTransferId";

	/**
	 * Session id and transfer id form a unique combination. A transfer links to a session only
	 * once, but it may appear in several sessions.
	 */
	@DatabaseField(canBeNull = false, uniqueCombo = true)
	private String sessionId;

	/**
	 * Not part of the unique combination, so a second row with the same session and transfer fails
	 * even with another sip id.
	 */
	@DatabaseField(canBeNull = false)
	private String sipId;

	@DatabaseField(canBeNull = false, uniqueCombo = true)
	private String fileTransferId;

	/**
	 * Creates an empty object for ORMLite.
	 */
	public FileTransferSessionRecord() {
		// Necessary for ormlite
	}

	/**
	 * Creates an object to assign a sip id, a session id and a file transfer id.
	 * 
	 * @param sessionId The session id.
	 * @param sipId The sip id.
	 * @param fileTransferId The file transfer id.
	 */
	public FileTransferSessionRecord(String sessionId, String sipId, String fileTransferId) {
		this.sessionId = sessionId;
		this.sipId = sipId;
		setFileTransferId(fileTransferId);
	}

	/**
	 * Gets the associated file transfer id.
	 * 
	 * @return Returns the file transfer id.
	 */
	public String getFileTransferId() {
		return fileTransferId;
	}

	/**
	 * Gets the associated communication session id.
	 * 
	 * @return Returns the session id.
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Gets associated destination sip id.
	 * 
	 * @return Returns the destination sip id.
	 */
	public String getSipId() {
		return sipId;
	}

	/**
	 * Sets the associated file transfer id.
	 * 
	 * @param fileTransferId The file transfer id to set.
	 */
	public void setFileTransferId(String fileTransferId) {
		this.fileTransferId = fileTransferId;
	}

	/**
	 * Sets the associated session id
	 * 
	 * @param sessionId The session id.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Sets the associated destination sip id.
	 * 
	 * @param sipId The destination sip id to set.
	 */
	public void setSipId(String sipId) {
		this.sipId = sipId;
	}

}
