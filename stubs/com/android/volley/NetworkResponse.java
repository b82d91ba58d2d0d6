/*
 * Stand-in for the Volley fork (com.android.volley) that no package registry serves: the raw HTTP
 * answer handed to Request.parseNetworkResponse. Written from the app's callers.
 */
package com.android.volley;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class NetworkResponse {
	/** The HTTP status code, e.g. 200, 204, 404. */
	public final int statusCode;
	/** The body bytes; empty, never null. */
	public final byte[] data;
	/** Response headers, looked up without regard to case. */
	public final Map<String, String> headers;

	public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
		this.statusCode = statusCode;
		this.data = data == null ? new byte[0] : data;
		TreeMap<String, String> copy = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		if (headers != null) {
			copy.putAll(headers);
		}
		this.headers = Collections.unmodifiableMap(copy);
	}

	public NetworkResponse(byte[] data, Map<String, String> headers) {
		this(200, data, headers);
	}

	@Override
	public String toString() {
		return "NetworkResponse{statusCode=" + statusCode + ", bytes=" + data.length + ", headers=" + headers + "}";
	}
}
