package com.lorrevex.aisteps.filetransfer.common.entity;

/**
 * This class provides a way to send a turn server ip:port to access a turn server.
 */
public class FileTurnMeta extends IpPortFileMeta {

	public FileTurnMeta() {
	}

	/**
	 * Copies only the transfer id and the ip:port. The random id from the default constructor is
	 * overwritten.
	 */
	public FileTurnMeta(IpPortFileMeta meta) {
		setFileTransferId(meta.getFileTransferId());
		setIpPort(meta.getIpPort());
	}
}
