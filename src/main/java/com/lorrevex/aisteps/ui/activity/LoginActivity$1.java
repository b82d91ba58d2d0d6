/*
 * Passes the Facebook access token to the activity's login service once the SDK reports the
 * session opened; every other state and any exception is ignored.
 */
package com.lorrevex.aisteps.ui.activity;

import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;

final class LoginActivity$1 implements StatusCallback {

	LoginActivity$1(LoginActivity activity) {
		this.activity = activity;
	}

	final LoginActivity activity;

	@Override
	public final void call(Session session,
			SessionState state, Exception exception) {
		if (state.isOpened()) {
			activity.loginService.loginWithFacebook(activity,
					session.getAccessToken());

		}
	}
}
