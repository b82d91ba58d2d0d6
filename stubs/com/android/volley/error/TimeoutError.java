/*
 * Stand-in for the Volley fork's error classes (com.android.volley.error) that no package registry
 * serves. Written from the app's callers, which read networkResponse.statusCode.
 */
package com.android.volley.error;

/** No answer within the retry policy's timeouts. */
public class TimeoutError extends VolleyError {
	public TimeoutError(Throwable cause) {
		super(cause);
	}
}
