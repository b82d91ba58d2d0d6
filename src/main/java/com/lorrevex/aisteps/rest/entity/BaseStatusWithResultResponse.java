/*
 * Status reply whose "result" JSON field is bound to type T, which a subclass fixes, as
 * PayByMeResponse does.
 */
package com.lorrevex.aisteps.rest.entity;

import org.codehaus.jackson.annotate.JsonProperty;

public class BaseStatusWithResultResponse<T> extends BaseStatusResponse {

	@JsonProperty(value = "result")
	private T result;

	public T getResult() {
		return result;
	}

	public String toString() {
		return "BaseStatusResponse{" +
				"result=" + result +
				'}';
	}
}
