/*
 * Stand-in for Facebook Android SDK 3's com.facebook.UiLifecycleHelper, with only the members the
 * app calls. It makes sure an active Session exists once the activity is created, and while the
 * activity is resumed it lets the activity's status callback hear that session's state changes
 * (see Session.openWithAccessToken).
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(activity));
		}
	}

	public void onResume() {
		Session session = Session.getActiveSession();
		if (session == null) {
			session = new Session(activity);
			Session.setActiveSession(session);
		}
		if (callback != null) {
			session.addCallback(callback);
		}
	}

	public void onPause() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(callback);
		}
	}

	public void onDestroy() {
		onPause();
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/** The stand-in Session grants permissions before it hands a result back: nothing is left to do here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
