/*
 * Receives the result of the Twitter login button. On success it reads the token and secret from
 * the returned session's auth token and hands both to the login service; on failure it only logs
 * the exception.
 */
package com.lorrevex.aisteps.ui.activity;

import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;

import unnamed.GenericAsyncTask;
import unnamed.AppLog;
import unnamed.Result;
import unnamed.TwitterSessionData;

final class LoginActivity$3 extends GenericAsyncTask<TwitterSessionData>
{

	LoginActivity$3(LoginActivity activity)
	{
		this.activity = activity;
	}

	final LoginActivity activity;

	@Override
	public final void failure(TwitterException exception)
	{
		AppLog.error("A", "error", exception);
	}

	@Override
	public final void success(Result<TwitterSessionData> result)
	{
		activity.loginService.loginWithTwitter(activity,
				((TwitterAuthToken) result.data.authToken).token,
				((TwitterAuthToken) result.data.authToken).secret);
	}
}
