/*
 * Stand-in for Facebook Android SDK 3's com.facebook.SessionState: the states a session reports.
 * The stand-in Session never reaches OPENED (there is no Facebook server to sign in with).
 */
package com.facebook;

public enum SessionState {
	OPENED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
