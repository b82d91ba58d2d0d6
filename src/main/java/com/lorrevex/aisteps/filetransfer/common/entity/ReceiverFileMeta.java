package com.lorrevex.aisteps.filetransfer.common.entity;

import unnamed.FileProgressListenerImpl;

/**
 * This class holds information about a file that we are receiving so that
 * we can check the status of the transfer.
 *
 */

public class ReceiverFileMeta extends FileProgressMeta {

	/**
	 * These fields hide the ones in FileProgressMeta. The overrides below read and write only
	 * these, so the superclass size and offset stay at 0 for this type.
	 */
	private String fileName;
	private long fileSize;
	private long offset;

	/**
	 * The transfer id and ip:port come from the turn meta. The size is taken from the caller, not
	 * from disk.
	 */
	public ReceiverFileMeta(FileTurnMeta fileTurnMeta, String fileName, long fileSize, FileProgressListenerImpl fileProgressListener) {
		super(fileTurnMeta.getFileTransferId(), fileProgressListener);
		setIpPort(fileTurnMeta.getIpPort());
		setFileSize(fileSize);
		setFileName(fileName);
	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public long getFileSize() {
		return fileSize;
	}

	@Override
	public long getOffset() {
		return offset;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	@Override
	public void setOffset(long offset) {
		this.offset = offset;
	}
}
