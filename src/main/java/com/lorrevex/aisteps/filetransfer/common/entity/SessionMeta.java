/*
 * Base for JSON session messages. A single method string names the message type, and the constants
 * are the values that subclasses preset in their constructors.
 */
package com.lorrevex.aisteps.filetransfer.common.entity;

public class SessionMeta extends GenericJsonEntity {
	
	public static final String METHOD_REQUEST = "request";
	public static final String METHOD_REQUEST_TURN ="request_turn";
	public static final String METHOD_ACCEPT_TURN ="accept_turn";
	public static final String METHOD_CONNECTION_COMPLETE_TURN ="connection_complete_turn";
	public final static String METHOD_ACCEPT = "accept";
	public static final String METHOD_RECEIVED = "received";
	public static final String METHOD_CANCELED = "canceled";

	public final static String METHOD_REQUEST_GROUP = "request_group";
	
	/**
	 * A plain string with no validation, so any value, including null, is stored as given.
	 */
	private String method;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}
	
	

}
