/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterLoginButton: a button
 * labelled "Log in with Twitter". There is no Twitter server, so a tap asks for the OAuth token and
 * secret Twitter would have issued, in the dialog of the stand-in TwitterAuthHelper.authorize (as
 * Twitter Kit's button signs in through its TwitterAuthClient); with both given, they become the
 * active session (TwitterSessionStore) and the callback hears success, as after a real sign-in.
 * Cancel reports a failure.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import unnamed.GenericAsyncTask;
import unnamed.TwitterAuthHelper;
import unnamed.TwitterSessionData;

public class TwitterLoginButton extends Button {

	private GenericAsyncTask<TwitterSessionData> callback;

	public TwitterLoginButton(Context context) {
		this(context, null);
	}

	public TwitterLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Log in with Twitter");
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					new TwitterAuthHelper().authorize((Activity) getContext(), callback);
				}
			}
		});
	}

	public void setCallback(GenericAsyncTask<TwitterSessionData> callback) {
		this.callback = callback;
	}

	/** No Twitter login screen is ever started, so no result belongs to this button. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
