package com.lorrevex.aisteps.rest.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class HistoryMessage extends GenericJsonEntity {

	/**
	 * These values are compared exactly and case-sensitively by isDelivered and isPending.
	 */
	public static final String MESSAGE_DELIVERY_STATUS_DELIVERED = "delivered";
	public static final String MESSAGE_DELIVERY_STATUS_PENDING = "pending";

	/**
	 * A long that stays 0 when "t" is absent.
	 */
	@JsonProperty(value = "t")
	private long time;

	@JsonProperty(value = "s")
	private String sipId;

	@JsonProperty(value = "ctype")
	private String contentType;

	@JsonProperty(value = "b")
	private String messageText;

	@JsonProperty(value = "st")
	private String messageDeliveryStatus;

	@JsonProperty(value = "c")
	private String sipCallId;

	/**
	 * Kept as text, separate from the numeric time read from "t".
	 */
	@JsonProperty(value = "ct")
	private String clientTime;

	public HistoryMessage() {
		super();
	}

	public String getClientTime() {
		return clientTime;
	}

	/**
	 * @return the contentType
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * @return the messageDeliveryStatus
	 */
	public String getMessageDeliveryStatus() {
		return messageDeliveryStatus;
	}

	/**
	 * @return the messageText
	 */
	public String getMessageText() {
		return messageText;
	}

	/**
	 * @return the sipCallId
	 */
	public String getSipCallId() {
		return sipCallId;
	}

	/**
	 * @return the sipId
	 */
	public String getSipId() {
		return sipId;
	}

	/**
	 * @return the time
	 */
	public long getTime() {
		return time;
	}

	/**
	 * @return whether the message is delivered
	 */
	public boolean isDelivered() {
		// The constant goes first so a null status returns false instead of throwing.
		return MESSAGE_DELIVERY_STATUS_DELIVERED
				.equals(messageDeliveryStatus);
	}

	/**
	 * Exact match only. "application/json; charset=utf-8" returns false.
	 */
	public boolean isJsonContentType() {
		return "application/json".equals(getContentType());
	}

	/**
	 * @return whether the message is pending
	 */
	public boolean isPending() {
		// Null or any status other than "pending", including "delivered", returns false.
		return MESSAGE_DELIVERY_STATUS_PENDING
				.equals(messageDeliveryStatus);
	}

	public void setClientTime(String clientTime) {
		this.clientTime = clientTime;
	}

	/**
	 * @param contentType
	 *            the contentType to set
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * @param messageDeliveryStatus
	 *            the messageDeliveryStatus to set
	 */
	public void setMessageDeliveryStatus(String messageDeliveryStatus) {
		this.messageDeliveryStatus = messageDeliveryStatus;
	}

	/**
	 * @param messageText
	 *            the messageText to set
	 */
	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	/**
	 * @param sipCallId
	 *            the sipCallId to set
	 */
	public void setSipCallId(String sipCallId) {
		this.sipCallId = sipCallId;
	}

	/**
	 * @param sipId
	 *            the sipId to set
	 */
	public void setSipId(String sipId) {
		this.sipId = sipId;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Leaves out contentType, delivery status and clientTime.
	 */
	@Override
	public String toString() {
		return "HistoryMessage [time=" + time + ", sipId=" + sipId
				+ ", messageText=" + messageText + ", sipCallId=" + sipCallId
				+ "]";
	}

}
