/*
 * Forwards display-name change broadcasts to a StringPairListener: only
 * ACTION_DISPLAY_NAME_CHANGED is handled, and its EXTRA_SIP_ID and EXTRA_DISPLAY_NAME extras are
 * logged and passed to onPair in that order.
 */
package com.lorrevex.aisteps.core.receiver;

import android.content.Context;
import android.content.Intent;

import roboguice.receiver.RoboBroadcastReceiver;

import unnamed.AppLog;
import unnamed.StringPairListener;

public class DisplayNameChangedReceiver extends RoboBroadcastReceiver {

	private String logTag = DisplayNameChangedReceiver.class.getName();

	private final StringPairListener displayNameListener ;

	public DisplayNameChangedReceiver(StringPairListener displayNameListener) {
		this.displayNameListener = displayNameListener;
	}

	@Override
	public void handleReceive(Context context, Intent intent) {

		if (intent.getAction().equals("ACTION_DISPLAY_NAME_CHANGED")) {

			String sipId = intent.getStringExtra("EXTRA_SIP_ID");

			String displayName = intent.getStringExtra("EXTRA_DISPLAY_NAME");

			AppLog.d(logTag, "onReceive ACTION_DISPLAY_NAME_CHANGED sipId = " + sipId + " displayName = " + displayName);

			// Either extra is passed on as null if the broadcast did not carry it.
			displayNameListener.onPair(sipId, displayName);
		}
	}
}
