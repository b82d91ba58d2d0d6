package com.lorrevex.aisteps.db.entity.filetransfer;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lorrevex.aisteps.filetransfer.common.entity.FileMeta;
import com.lorrevex.aisteps.ui.communication.chat.list.view.FileTransferState;

/**
 * Database object associated with a file transfer to send.
 */
@DatabaseTable
public class OutgoingFileTransferRecord extends FileTransferRecord {

	@DatabaseField(canBeNull = false)
	private String filePath;

	/**
	 * Creates an empty object for ORMLite.
	 */
	public OutgoingFileTransferRecord() {
		// Necessary for ormlite
	}

	/**
	 * Creates an object associating a sip id to a file transfer record based on the given metadata.
	 * 
	 * @param fileMeta A file transfer metadata object that must be attached to this object.
	 * @param filePath The physical file's path.
	 * @param sipId The destination sip id.
	 * @see FileTransferRecord
	 */
	public OutgoingFileTransferRecord(FileMeta fileMeta, String filePath, String sipId) {
		this();
		setFilePath(filePath);
		// Unlike incoming records, no file name is kept. Only the local path identifies the file.
		setFileTransferId(fileMeta.getFileTransferId());
		setFileSize(fileMeta.getFileSize());
		setSipId(sipId);
		// Outgoing transfers start as WAITING, which isProcessed() treats as unfinished.
		setState(FileTransferState.WAITING);
	}

	/**
	 * Gets the current associated file path.
	 * 
	 * @return Returns the file path.
	 */
	public String getFilePath() {
		return filePath;
	}

	@Override
	public boolean isProcessed() {
		FileTransferState state = getState();
		// Only CANCELED and FINISHED count as final. Every other state is still treated as in
		// progress.
		return state.equals(FileTransferState.CANCELED) || state.equals(FileTransferState.FINISHED);
	}

	/**
	 * Sets the file path the file transfer represents.
	 * 
	 * @param filePath The path to set.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
