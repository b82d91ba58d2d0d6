package com.lorrevex.aisteps.db.entity.filetransfer;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.lorrevex.aisteps.ui.communication.chat.list.view.FileTransferState;

/**
 * Abstract object containing basic objects for a file transfer record.
 */
public abstract class FileTransferRecord extends FileTransferIdRecord {
	/**
	 * Column names used when querying or updating progress and state.
	 */
	public static final String FILE_PROGRESS_COLUMN_NAME = "fileProgress";
	public static final String STATE_COLUMN_NAME = "state";

	/**
	 * For incoming records this is the source sip id. For outgoing records it is the destination.
	 */
	@DatabaseField(canBeNull = false)
	private String sipId;

	/**
	 * Required. The subclasses' isProcessed() calls methods on the state, so a null state throws
	 * there.
	 */
	@DatabaseField(canBeNull = false, columnName = STATE_COLUMN_NAME)
	private FileTransferState state;

	/**
	 * A primitive, so it is 0 unless set from the file metadata.
	 */
	@DatabaseField(canBeNull = false)
	private long fileSize;

	/**
	 * Meant as 0 to 100. The setter does not clamp values, and progress starts at 0.
	 */
	@DatabaseField(columnName = FILE_PROGRESS_COLUMN_NAME, dataType = DataType.INTEGER)
	private int fileProgress = 0;

	/**
	 * Gets the object's current progress percentage.
	 * 
	 * @return Returns the progress percentage from 0 to 100.
	 */
	public int getFileProgress() {
		return fileProgress;
	}

	/**
	 * Gets the object's file size.
	 * 
	 * @return Returns the file size.
	 */
	public long getFileSize() {
		return fileSize;
	}

	/**
	 * Gets the object's destination sip id. According to the inheritance of this abstract class, this might represent
	 * either the transfer origin or destination.
	 * 
	 * @return Returns the destination sip id.
	 */
	public String getSipId() {
		return sipId;
	}

	/**
	 * Gets the object's current {@link FileTransferState}.
	 * 
	 * @return Returns the current state.
	 */
	public FileTransferState getState() {
		return state;
	}

	/**
	 * Tells if the object has reached its final state being a failure, a success, a rejection or a cancellation.
	 * 
	 * @return Returns whether it has reached its final state.
	 */
	public abstract boolean isProcessed();

	/**
	 * Sets the object's current progress percentage.
	 * 
	 * @param fileProgress THe progress percentage to set.
	 */
	public void setFileProgress(int fileProgress) {
		this.fileProgress = fileProgress;
	}

	/**
	 * Sets the object's size of the associated file.
	 * 
	 * @param fileSize The file size.
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * Sets the destination sip id.
	 * 
	 * @param sipId The destination sip id.
	 */
	public void setSipId(String sipId) {
		this.sipId = sipId;
	}

	/**
	 * Sets the object's current {@link FileTransferState}.
	 * 
	 * @param state The state to set.
	 */
	public void setState(FileTransferState state) {
		this.state = state;
	}
}
