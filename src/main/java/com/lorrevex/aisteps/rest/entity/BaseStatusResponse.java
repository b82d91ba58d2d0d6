/*
 * Adds a numeric "status" and a "msg" text to GenericJsonEntity, and judges success by that status
 * rather than by the HTTP code.
 */
package com.lorrevex.aisteps.rest.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class BaseStatusResponse extends GenericJsonEntity {

	@JsonProperty(value = "status")
	private Integer status;

	@JsonProperty(value = "msg")
	private String msg;

	public String getMsg() {
		return msg;
	}

	public Integer getStatus() {
		return status;
	}

	/**
	 * A null status, or any value other than 0, is not an error.
	 */
	public boolean isError() {
		return (status != null && status == 0);
	}

	/**
	 * Overrides the HTTP 200 test, so the inherited isSuccess() becomes true when status is 1 or
	 * when the HTTP code is 204.
	 */
	@Override
	public boolean isOk() {
		return (status != null && status == 1);
	}

}
