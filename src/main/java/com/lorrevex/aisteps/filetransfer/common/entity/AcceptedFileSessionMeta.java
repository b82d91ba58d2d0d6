/*
 * Session message listing accepted files; construction presets its method to "accept", so callers
 * only supply the file list.
 */
package com.lorrevex.aisteps.filetransfer.common.entity;

import java.util.List;

public class AcceptedFileSessionMeta extends SessionMeta {

	private List<AcceptedFileMeta> files;

	public AcceptedFileSessionMeta() {
		setMethod(METHOD_ACCEPT);
	}

	public List<AcceptedFileMeta> getFiles() {
		return files;
	}

	public void setFiles(List<AcceptedFileMeta> files) {
		this.files = files;
	}
}
