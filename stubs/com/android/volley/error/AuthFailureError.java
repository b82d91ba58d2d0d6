/*
 * Stand-in for the Volley fork's error classes (com.android.volley.error) that no package registry
 * serves. Written from the app's callers, which read networkResponse.statusCode.
 */
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/** The server answered 401 or 403. */
public class AuthFailureError extends VolleyError {
	public AuthFailureError(NetworkResponse response) {
		super(response);
	}
}
