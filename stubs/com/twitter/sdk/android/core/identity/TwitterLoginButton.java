/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterLoginButton: a button
 * labelled "Log in with Twitter". There is no Twitter server, so a tap asks for the OAuth token and
 * secret Twitter would have issued; with both given, they become the active session
 * (TwitterSessionStore) and the callback hears success, as after a real sign-in. Cancel reports a
 * failure.
 */
package com.twitter.sdk.android.core.identity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;

import unnamed.GenericAsyncTask;
import unnamed.Result;
import unnamed.TwitterSessionData;
import unnamed.TwitterSessionStore;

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
				askForToken();
			}
		});
	}

	public void setCallback(GenericAsyncTask<TwitterSessionData> callback) {
		this.callback = callback;
	}

	/** No Twitter login screen is ever started, so no result belongs to this button. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void askForToken() {
		final EditText tokenField = new EditText(getContext());
		tokenField.setHint("Twitter access token");
		final EditText secretField = new EditText(getContext());
		secretField.setHint("Twitter access token secret");
		LinearLayout fields = new LinearLayout(getContext());
		fields.setOrientation(LinearLayout.VERTICAL);
		fields.addView(tokenField);
		fields.addView(secretField);
		new AlertDialog.Builder(getContext())
				.setTitle("Log in with Twitter")
				.setView(fields)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						signIn(tokenField.getText().toString().trim(), secretField.getText().toString().trim());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						signIn("", "");
					}
				})
				.show();
	}

	private void signIn(String token, String secret) {
		if (callback == null) {
			return;
		}
		if (token.length() == 0 || secret.length() == 0) {
			callback.failure(new TwitterException("Twitter sign-in was cancelled"));
			return;
		}
		TwitterSessionData session = new TwitterSessionData(new TwitterAuthToken(token, secret));
		TwitterSessionStore.getInstance().setActiveSession(session);
		callback.success(new Result<TwitterSessionData>(session));
	}
}
