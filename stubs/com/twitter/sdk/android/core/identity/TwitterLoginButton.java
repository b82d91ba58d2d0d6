/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterLoginButton: a button
 * labelled "Log in with Twitter". There is no Twitter server, so a tap signs nobody in: it reports
 * a failure to the callback.
 */
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.TwitterException;

import unnamed.GenericAsyncTask;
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
					callback.failure(new TwitterException("Twitter sign-in is not available"));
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
