/*
 * Reacts to the app's own connectivity broadcasts. On connect it hides the no-connection banner
 * and retries auto-login, and on disconnect it shows the banner. Action names are matched
 * case-insensitively, and other actions are ignored.
 */
package com.lorrevex.aisteps.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class LoginActivity$ConnectionReceiver extends BroadcastReceiver
{
	public LoginActivity$ConnectionReceiver(LoginActivity activity)
	{
		this.activity = activity;
	}

	final LoginActivity activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equalsIgnoreCase(
				"com.lorrevex.aisteps.NET_CONNECTED"))
		{
			activity.noConnectionView.setVisibility(View.GONE);
			activity.attemptAutoLogin();
		}
		else if (intent.getAction().equalsIgnoreCase(
				"com.lorrevex.aisteps.NET_DISCONNECTED"))
		{
			activity.noConnectionView.setVisibility(View.VISIBLE);
		}
	}
}
