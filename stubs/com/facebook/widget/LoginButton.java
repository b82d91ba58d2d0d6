/*
 * Stand-in for Facebook Android SDK 3's com.facebook.widget.LoginButton: a plain button labelled
 * "Log in with Facebook" that keeps the read permissions it is given. There is no Facebook server,
 * so a tap asks for the access token Facebook would have issued, and opens the active Session with
 * it and those permissions (Session.openWithAccessToken). Cancel opens nothing.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.Session;

import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {

	private List<String> readPermissions;

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Log in with Facebook");
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askForToken();
			}
		});
	}

	public void setReadPermissions(String... permissions) {
		setReadPermissions(Arrays.asList(permissions));
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions;
	}

	private void askForToken() {
		final EditText tokenField = new EditText(getContext());
		tokenField.setHint("Facebook access token");
		new AlertDialog.Builder(getContext())
				.setTitle("Log in with Facebook")
				.setView(tokenField)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String token = tokenField.getText().toString().trim();
						if (token.length() > 0) {
							Session session = Session.getActiveSession();
							if (session == null) {
								session = new Session(getContext());
								Session.setActiveSession(session);
							}
							session.openWithAccessToken(token, readPermissions);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
