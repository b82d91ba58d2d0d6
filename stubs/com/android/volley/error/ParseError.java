/*
 * Stand-in for the Volley fork's error classes (com.android.volley.error) that no package registry
 * serves. Written from the app's callers, which read networkResponse.statusCode.
 */
package com.android.volley.error;

/** The server's answer could not be parsed. */
public class ParseError extends VolleyError {
	public ParseError(Throwable cause) {
		super(cause);
	}
}
