/*
 * Session message listing canceled files; construction presets its method to "canceled", so
 * callers only supply the file list.
 */
package com.lorrevex.aisteps.filetransfer.common.entity;

import java.util.List;

public class CanceledFileSessionMeta extends SessionMeta {

	private List<CanceledFileMeta> files;
	
	public CanceledFileSessionMeta() {
		setMethod(METHOD_CANCELED);
	}

	public List<CanceledFileMeta> getFiles() {
		return files;
	}

	public void setFiles(List<CanceledFileMeta> files) {
		this.files = files;
	}
}
