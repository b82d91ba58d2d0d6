package com.lorrevex.aisteps.filetransfer.common.entity;

import java.io.File;
import java.io.FileNotFoundException;

import unnamed.FileProgressListener;
import unnamed.FileProgressListenerStub;

/**
 * This class holds information about a file that we are sending so that
 * can check the progress. It also has a way to check if a turn connection
 * has been created between the two chat instances and had had an accept message.
 *
 */
public class SenderFileMeta extends FileProgressMeta {

	private boolean accepted;
	private String filePath;

	/**
	 * This creates a File progress object that will be used to check the progress when
	 * we provide the file path.
	 *
	 * @param fileTurnMeta the meta data for the turn connection.
	 * @param filePath     the file path for the target that will be sent.
	 * @throws FileNotFoundException
	 */
	public SenderFileMeta(FileTurnMeta fileTurnMeta, String filePath, FileProgressListener fileProgressListener) throws FileNotFoundException {
		// Takes the transfer id from the turn meta, then copies its ip:port, which the delegated
		// constructor does not set.
		this(fileTurnMeta.getFileTransferId(), filePath, fileProgressListener);
		setIpPort(fileTurnMeta.getIpPort());
	}

	/**
	 * This creates a File progress object that will be used to check the progress when
	 * we provide the file path.
	 *
	 * @param filePath The file path for the target that will be sent.
	 * @throws FileNotFoundException
	 */
	public SenderFileMeta(String filePath, FileProgressListenerStub fileProgressListener) throws FileNotFoundException {
		// This form has no transfer id, so a random UUID is used. A null path throws
		// NullPointerException from new File.
		super(fileProgressListener);
		File file = new File(filePath);

		// Only existence is checked. The size is read once here and not refreshed if the file
		// changes later.
		if (!file.exists())
			throw new FileNotFoundException("The file could not be found at filePath = " + filePath);

		setFilePath(filePath);
		setFileSize(file.length());
	}

	/**
	 * This creates a File progress object that will be used to check the progress when
	 * we provide the file path but will manually set the id of the transfer.
	 *
	 * @param fileTransferId The unique id of the transfer
	 * @param filePath       The file path for the target that will be sent.
	 * @throws FileNotFoundException
	 */
	public SenderFileMeta(String fileTransferId, String filePath, FileProgressListener fileProgressListener) throws FileNotFoundException {
		// Keeps the caller's transfer id. Throws FileNotFoundException if nothing exists at the
		// path.
		super(fileTransferId, fileProgressListener);
		File file = new File(filePath);

		if (!file.exists())
			throw new FileNotFoundException("The file could not be found at filePath = " + filePath);

		setFilePath(filePath);
		setFileSize(file.length());
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Returns a fraction, not a percent. For example, offset 512 of 2048 gives 0.25. An empty file
	 * gives 0/0, which is NaN.
	 */
	public double getProgress() {
		return (double) getOffset() / getFileSize();
	}

	/**
	 * False until setAccepted(true) is called.
	 */
	public boolean isAccepted() {
		return accepted;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
