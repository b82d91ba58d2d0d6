package com.lorrevex.aisteps.filetransfer.common.entity;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * This class provides a way to send the transfer id together with an ip:port.
 *
 */
public abstract class IpPortFileMeta extends AbstractFileMeta {

	/**
	 * Sent under the JSON key "ipport" as one "ip:port" string.
	 */
	@JsonProperty("ipport")
	private String ipPort;

	/**
	 * With no id given, a random UUID is used.
	 */
	public IpPortFileMeta() {
		super();
	}

	public IpPortFileMeta(String fileTransferId) {
		super(fileTransferId);
	}

	public String getIpPort() {
		return ipPort;
	}

	public void setIpPort(String ipPort) {
		this.ipPort = ipPort;
	}
}
