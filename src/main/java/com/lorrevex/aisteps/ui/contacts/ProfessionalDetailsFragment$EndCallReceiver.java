/*
 * Listens for the app's call-ended broadcast and reloads the professional's profile when the
 * finished call was with this professional. It compares the broadcast's SIP id with the one stored
 * by the last profile response. On a match it restarts the spinner and issues the same user-info
 * request the fragment makes on view creation.
 */
package com.lorrevex.aisteps.ui.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import unnamed.AppLog;

public class ProfessionalDetailsFragment$EndCallReceiver
	extends BroadcastReceiver
{
	final ProfessionalDetailsFragment fragment;

	@Override
	public void onReceive(Context context, Intent intent){
		AppLog.debug(ProfessionalDetailsFragment.TAG, "EndCallReceiver onReceive");
		String sip = intent.getStringExtra("sipId");
		// The stored SIP id stays null until the first profile response arrives, so broadcasts
		// received before then are ignored.
		if (fragment.proSip != null) {
			AppLog.debug(ProfessionalDetailsFragment.TAG, "proSip = " + fragment.proSip);
			// The comparison ignores case, and a broadcast without a "sipId" extra gives null,
			// which never matches.
			if (fragment.proSip.equalsIgnoreCase(sip)) {
				AppLog.debug(ProfessionalDetailsFragment.TAG, fragment.proSip + " equals " + sip);
				View view = fragment.getView();
				// A fragment without a view has nothing to refresh, and the listener needs the
				// view to find the buttons.
				if (view == null) {
					return;
				}
				FragmentActivity activity = fragment.getActivity();
				if (activity != null) {
					activity.setProgressBarIndeterminateVisibility(true);
				}
				AppLog.debug(ProfessionalDetailsFragment.TAG, "userInfoWebService.getUserInfo");
				fragment.userInfoWebService.getUserInfo(fragment.userId,
					fragment.createUserInfoListener(view, activity),
					new ProfessionalDetailsFragment$1(fragment, activity), false);
			}
		}
	}

	protected ProfessionalDetailsFragment$EndCallReceiver(ProfessionalDetailsFragment fragment){
		this.fragment = fragment;
	}
}
