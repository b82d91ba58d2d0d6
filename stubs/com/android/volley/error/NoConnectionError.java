/*
 * Stand-in for the Volley fork's error classes (com.android.volley.error) that no package registry
 * serves. Written from the app's callers, which read networkResponse.statusCode.
 */
package com.android.volley.error;

/** The server could not be reached (refused, unknown host, connection dropped). */
public class NoConnectionError extends VolleyError {
	public NoConnectionError(Throwable cause) {
		super(cause);
	}
}
