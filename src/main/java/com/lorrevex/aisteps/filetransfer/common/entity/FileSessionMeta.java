package com.lorrevex.aisteps.filetransfer.common.entity;

import java.util.List;

/**
 * Session message offering files to one peer; its method is set to request when it is built.
 */
public class FileSessionMeta extends SessionMeta {

	private List<FileMeta> files;

	public FileSessionMeta() {
		setMethod(METHOD_REQUEST);
	}

	public List<FileMeta> getFiles() {
		return files;
	}

	public void setFiles(List<FileMeta> files) {
		this.files = files;
	}
}
