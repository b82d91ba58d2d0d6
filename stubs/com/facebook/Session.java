/*
 * Stand-in for Facebook Android SDK 3's com.facebook.Session, with only the members the app calls,
 * plus openWithAccessToken, the stand-in's own way in. There is no Facebook server: a session opens
 * only when it is handed an access token (typed into the stand-in LoginButton's dialog, or given by
 * a test), as if Facebook had signed the user in and issued that token. Whether the token belongs to
 * an account is for the app's backend to decide. Sessions live in memory only (no token cache), and
 * no publish permission is ever granted.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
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
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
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

	/** The token the session was opened with; null while it is closed. */
	public final String getAccessToken() {
		return accessToken;
	}

	public final List<String> getPermissions() {
		return permissions;
	}

	/** Without a Facebook server nobody can grant publish permissions. */
	public final void requestNewPublishPermissions(NewPermissionsRequest request) {
		throw new UnsupportedOperationException("No Facebook server to grant publish permissions in this build");
	}

	/**
	 * The stand-in's own way in: opens the session with a Facebook access token and the read
	 * permissions granted with it, and tells the callbacks (the UiLifecycleHelpers of resumed
	 * activities) that it is OPENED.
	 */
	public final void openWithAccessToken(String token, List<String> grantedPermissions) {
		accessToken = token;
		permissions = grantedPermissions != null ? grantedPermissions : Collections.<String>emptyList();
		changeState(SessionState.OPENED);
	}

	/** Closes the session and forgets its token; the callbacks are told it is CLOSED. */
	public final void closeAndClearTokenInformation() {
		boolean wasOpen = isOpened();
		accessToken = null;
		permissions = Collections.emptyList();
		if (wasOpen) {
			changeState(SessionState.CLOSED);
		}
	}

	final synchronized void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	final synchronized void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	private void changeState(SessionState newState) {
		state = newState;
		List<StatusCallback> toTell;
		synchronized (this) {
			toTell = new ArrayList<StatusCallback>(callbacks);
		}
		for (StatusCallback callback : toTell) {
			callback.call(this, newState, null);
		}
	}
}
