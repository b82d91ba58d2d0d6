/*
 * Stand-in for Facebook Android SDK 3's com.facebook.Session, with only the members the app calls,
 * plus openWithAccessToken, the stand-in's own way in. There is no Facebook server: a session opens
 * only when it is handed an access token (typed into the stand-in LoginButton's dialog), as if
 * Facebook had signed the user in and issued that token. Whether the token belongs to an account is
 * for the app's backend to decide. Sessions live in memory only (no token cache). A request for
 * publish permissions asks the user in a dialog, as Facebook's screen would, and hands the answer
 * to the requesting activity's onActivityResult with the SDK's request code.
 */
package com.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

	/** The request code with which Facebook's screens hand their result back. */
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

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

	/**
	 * Asks, in a dialog on the request's activity, whether to allow publishing. Allow grants the
	 * permissions asked for; either answer reaches the activity's onActivityResult with
	 * DEFAULT_AUTHORIZE_ACTIVITY_CODE, RESULT_OK or RESULT_CANCELED, as Facebook's screen's result would.
	 */
	public final void requestNewPublishPermissions(final NewPermissionsRequest request) {
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean allowed = which == DialogInterface.BUTTON_POSITIVE;
				if (allowed) {
					List<String> granted = new ArrayList<String>(permissions);
					granted.addAll(request.permissions);
					permissions = granted;
				}
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(request.activity, DEFAULT_AUTHORIZE_ACTIVITY_CODE,
							allowed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		new AlertDialog.Builder(request.activity)
				.setTitle("Facebook")
				.setMessage("Allow this app to publish to Facebook for you?")
				.setPositiveButton("Allow", answer)
				.setNegativeButton("Don't allow", answer)
				.show();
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
