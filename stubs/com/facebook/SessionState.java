/*
 * Stand-in for Facebook Android SDK 3's com.facebook.SessionState: the states a session reports.
 * The stand-in Session is OPENED only after it is handed an access token.
 */
package com.facebook;

public enum SessionState {
	OPENED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
