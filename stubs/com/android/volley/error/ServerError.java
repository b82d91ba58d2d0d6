/*
 * Stand-in for the Volley fork's error classes (com.android.volley.error) that no package registry
 * serves. Written from the app's callers, which read networkResponse.statusCode.
 */
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/** The server answered with a status outside 2xx (other than 401 and 403). */
public class ServerError extends VolleyError {
	public ServerError(NetworkResponse response) {
		super(response);
	}
}
