package com.lorrevex.aisteps.db.entity.filetransfer;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lorrevex.aisteps.filetransfer.common.entity.FileMeta;
import com.lorrevex.aisteps.ui.communication.chat.list.view.FileTransferState;

/**
 * A File transfer record which is received.
 */
@DatabaseTable
public class IncomingFileTransferRecord extends FileTransferRecord {

	@DatabaseField(canBeNull = false)
	private String fileName;

	/**
	 * Separate from the state: a processed transfer is not necessarily saved until the UI confirms
	 * it.
	 */
	@DatabaseField
	private boolean fileSaved = false;

	/**
	 * Creates an empty object for ORMLite.
	 */
	public IncomingFileTransferRecord() {
		// Necessary for ormlite
	}

	/**
	 * Creates an object associating a sip id to a file transfer record based on the given metadata.
	 * 
	 * @param fileMeta A file transfer metadata object that must be attached to this object.
	 * @param sipId The source sip id.
	 * @see FileTransferRecord
	 */
	public IncomingFileTransferRecord(FileMeta fileMeta, String sipId) {
		this();
		// fileMeta must not be null. Name, size and transfer id all come from it.
		setFileName(fileMeta.getFileName());
		setFileSize(fileMeta.getFileSize());
		setFileTransferId(fileMeta.getFileTransferId());
		setSipId(sipId);
		// Incoming transfers start as PENDING, the only state isProcessed() treats as unfinished.
		setState(FileTransferState.PENDING);
	}

	/**
	 * Gets the file name from the file transfer.
	 * 
	 * @return Returns the file's name.
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Tells if the incoming file transfer is confirmed as stored. That is, the UI has ensured the file was saved, if
	 * needed.
	 * 
	 * @return Returns whether the file is confirmed as saved.
	 */
	public boolean isFileSaved() {
		return fileSaved;
	}

	@Override
	public boolean isProcessed() {
		// Every state except PENDING counts as final, including failures and rejections.
		return !(getState().equals(FileTransferState.PENDING));
	}

	/**
	 * Sets the file name this file transfer record represents.
	 * 
	 * @param fileName The file name to set.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Sets/confirms that the incoming file transfer as stored. That is, the UI has ensured the file was saved, if
	 * needed.
	 * 
	 * @param fileSaved Whether the file is confirmed as saved.
	 */
	public void setFileSaved(boolean fileSaved) {
		this.fileSaved = fileSaved;
	}
}
