/*
 * Stand-in for Facebook Android SDK 3's com.facebook.Session, with only the members the app calls.
 * There is no Facebook server behind it: a session stays closed, with no access token and no
 * permissions, until whoever plays Facebook's login screen opens it with a token (open).
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.List;

public class Session {

	/** Told about session state changes. */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/** A request for more permissions on an open session. */
	public static class NewPermissionsRequest {
		final Activity activity;
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.activity = activity;
			this.permissions = permissions;
		}
	}

	private static Session activeSession;

	private final Context context;
	private SessionState state = SessionState.CLOSED;
	private String accessToken;
	private List<String> permissions = Collections.emptyList();

	public Session(Context context) {
		this.context = context;
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public static synchronized void setActiveSession(Session session) {
		activeSession = session;
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	/**
	 * What Facebook's login screen does when the user signs in: the session opens with the token and
	 * the permissions the user granted. Nothing in this build plays that screen but a test.
	 */
	public final void open(String accessToken, List<String> permissions) {
		this.accessToken = accessToken;
		this.permissions = permissions;
		state = SessionState.OPENED;
	}

	/** Null until the session is opened. */
	public final String getAccessToken() {
		return accessToken;
	}

	public final List<String> getPermissions() {
		return permissions;
	}

	/** More permissions are granted by Facebook's login screen, which only a test plays (open). */
	public final void requestNewPublishPermissions(NewPermissionsRequest request) {
		throw new UnsupportedOperationException("No Facebook sign-in in this build");
	}

	/** Closes the session and forgets its token (nothing is cached elsewhere). */
	public final void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		accessToken = null;
		permissions = Collections.emptyList();
	}
}
