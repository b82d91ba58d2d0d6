/*
 * Stand-in for the Volley fork's error classes (com.android.volley.error) that no package registry
 * serves. Written from the app's callers, which read networkResponse.statusCode.
 */
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/** A failed request. networkResponse holds the server's answer when there was one. */
public class VolleyError extends Exception {
	public final NetworkResponse networkResponse;

	public VolleyError() {
		networkResponse = null;
	}

	public VolleyError(NetworkResponse response) {
		super(response == null ? null : "HTTP " + response.statusCode);
		networkResponse = response;
	}

	public VolleyError(String message) {
		super(message);
		networkResponse = null;
	}

	public VolleyError(Throwable cause) {
		super(cause);
		networkResponse = null;
	}
}
