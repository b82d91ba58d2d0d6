/*
 * Stand-in for Facebook Android SDK 3's com.facebook.SessionState: the states a session reports.
 * The stand-in Session reaches OPENED only when opened with a token (Session.open).
 */
package com.facebook;

public enum SessionState {
	OPENED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
