/*
 * Holds one entry of a recent SIP call list as read from JSON, mapping snake_case keys such as
 * "src_user" and "sip_code" onto fields. The getters and setters are plain accessors with no
 * checks. toString gives a one-line dump for logging.
 */
package com.lorrevex.aisteps.rest.entity;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

public class RecentSipCallItem extends GenericJsonEntity {

	@JsonProperty("dst_user")
	private String callee;
	@JsonProperty("src_user")
	private String caller;
	@JsonProperty("display")
	private String displayName;
	@JsonProperty("callid")
	private String sipCallId;
	/**
	 * A primitive, so a missing "sip_code" leaves 0 rather than null.
	 */
	@JsonProperty("sip_code")
	private int sipCode;
	@JsonProperty("sip_reason")
	private String sipResponse;
	/**
	 * These two have no annotation, so they bind under their bean names "time" and "type" through
	 * their getter and setter pairs.
	 */
	private Date time;
	private String type;
	/**
	 * A Long, so it stays null when "unix_time" is absent.
	 */
	@JsonProperty("unix_time")
	private Long unixTime;

	public String getCallee() {
		return callee;
	}

	public String getCaller() {
		return caller;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getSipCallId() {
		return sipCallId;
	}

	public int getSipCode() {
		return sipCode;
	}

	public String getSipResponse() {
		return sipResponse;
	}

	public Date getTime() {
		return time;
	}

	public String getType() {
		return type;
	}

	public Long getUnixTime() {
		return unixTime;
	}

	public void setCallee(String callee) {
		this.callee = callee;
	}

	public void setCaller(String caller) {
		this.caller = caller;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setSipCallId(String sipCallId) {
		this.sipCallId = sipCallId;
	}

	public void setSipCode(int sipCode) {
		this.sipCode = sipCode;
	}

	public void setSipResponse(String sipResponse) {
		this.sipResponse = sipResponse;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUnixTime(Long unixTime) {
		this.unixTime = unixTime;
	}

	@Override
	public String toString() {
		// displayName is left out of this output.
		return "RecentSipCallItem [caller=" + caller + ", sipCallId=" + sipCallId + ", callee=" + callee + ", time="
				+ time + ", unixTime=" + unixTime + ", sipResponse=" + sipResponse + ", sipCode=" + sipCode
				+ ", type=" + type + "]";
	}
}
