/*
 * Session message pairing a session id with a list of per-file turn entries.
 */
package com.lorrevex.aisteps.filetransfer.common.entity;

import java.util.ArrayList;
import java.util.List;

public class FileTurnSessionMeta extends SessionIdMeta {

	private List<FileTurnMeta> files;

	public FileTurnSessionMeta() { }

	public FileTurnSessionMeta(String id) {
		super(id);
	}

	/**
	 * Passes the first argument on as the session id and copies each entry's transfer id and
	 * ip:port into a new FileTurnMeta. A null list yields an empty list.
	 */
	public FileTurnSessionMeta(String fileTransferId, List<? extends IpPortFileMeta> files) {
		this(fileTransferId);
		this.files = new ArrayList<FileTurnMeta>();
		if(files != null) {
			for (IpPortFileMeta ipPortMeta : files) {
				FileTurnMeta fileTurnMeta = new FileTurnMeta(ipPortMeta);
				this.files.add(fileTurnMeta);
			}
		}
	}

	public List<FileTurnMeta> getFiles() {
		return files;
	}

	public void setFiles(List<FileTurnMeta> files) {
		this.files = files;
	}
}
