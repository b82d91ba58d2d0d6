package com.lorrevex.aisteps.filetransfer.common.entity;

import java.io.File;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * This class provides a file name and file size as meta data that can be sent as
 * json.
 *
 */
public class FileMeta extends AbstractFileMeta {
	
	/**
	 * The JSON keys are "filename" and "filesize", in lower case.
	 */
	@JsonProperty("filename")
	private String fileName;
	@JsonProperty("filesize")
	private long fileSize;

	public FileMeta() {
	}

	/**
	 * Throws a plain Exception on a null or empty path. The file's existence is not checked, and
	 * File.length() gives 0 for a missing file.
	 */
	public FileMeta(String filePath) throws Exception {
		if (filePath == null || filePath.isEmpty()) {
			throw new Exception("File path is not valid filePath = " + filePath);
		}
		File file = new File(filePath);
		
		setFileSize(file.length());
		setFileName(file.getName());
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}
