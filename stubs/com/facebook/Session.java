/*
 * Stand-in for Facebook Android SDK 3's com.facebook.Session, with only the members the app calls.
 * There is no Facebook server behind it: nothing here signs anyone in, so a session never opens,
 * holds no access token and no permissions, and reports itself closed.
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
	/** Never changes: without a Facebook server a session cannot open. */
	private final SessionState state = SessionState.CLOSED;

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

	/** No sign-in has happened, so there is no token. */
	public final String getAccessToken() {
		return null;
	}

	public final List<String> getPermissions() {
		return Collections.emptyList();
	}

	/** Permissions can only be added to an open session, and this one never opens. */
	public final void requestNewPublishPermissions(NewPermissionsRequest request) {
		throw new UnsupportedOperationException("Session is not open: no Facebook sign-in in this build");
	}

	/** Nothing is cached, so there is nothing to clear. */
	public final void closeAndClearTokenInformation() {
	}
}
