/*
 * Holds state for one transfer in progress: the inherited ip:port, a file size, an offset and a
 * listener fixed at construction. The constructor without an id inherits a fresh random transfer
 * id, and the other reuses the caller's id so progress matches an existing transfer.
 */
package com.lorrevex.aisteps.filetransfer.common.entity;

import unnamed.FileProgressListener;

/**
 * This has details on a file transfer that is in progress.
 *
 */

public class FileProgressMeta extends IpPortFileMeta {

	private long fileSize;
	private long offset;
	private final FileProgressListener fileProgressListener;

	public FileProgressMeta(FileProgressListener fileProgressListener) {
		this.fileProgressListener = fileProgressListener;
	}

	public FileProgressMeta(String fileTransferId, FileProgressListener fileProgressListener) {
		super(fileTransferId);
		this.fileProgressListener = fileProgressListener;
	}

	public FileProgressListener getFileProgressListener() {
		return fileProgressListener;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getOffset() {
		return offset;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}
}
