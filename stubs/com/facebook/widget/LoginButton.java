/*
 * Stand-in for Facebook Android SDK 3's com.facebook.widget.LoginButton: a plain button labelled
 * "Log in with Facebook" that keeps the read permissions it is given. There is no Facebook server,
 * so tapping it signs nobody in.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {

	private List<String> readPermissions;

	public LoginButton(Context context) {
		super(context);
		setText("Log in with Facebook");
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Log in with Facebook");
	}

	public void setReadPermissions(String... permissions) {
		setReadPermissions(Arrays.asList(permissions));
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = permissions;
	}
}
