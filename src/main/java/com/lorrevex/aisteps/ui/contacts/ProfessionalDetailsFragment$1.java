/*
 * Turns a failed profile request into a log entry and stops the activity's title-bar progress
 * spinner, which the fragment or the call-ended receiver started before issuing the request.
 */
package com.lorrevex.aisteps.ui.contacts;

import android.support.v4.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import unnamed.AppLog;

final class ProfessionalDetailsFragment$1
	implements Response.ErrorListener
{
	final FragmentActivity activity;
	final ProfessionalDetailsFragment fragment;

	public final void onErrorResponse(VolleyError paramVolleyError){
		// The activity is captured when the request is made and may be null if the fragment was
		// not attached, so the spinner is only touched when one exists.
		if (activity != null) {
			activity.setProgressBarIndeterminateVisibility(false);
		}
		AppLog.error(ProfessionalDetailsFragment.TAG, "error", paramVolleyError);
	}

	ProfessionalDetailsFragment$1(ProfessionalDetailsFragment paramProfessionalDetailsFragment, FragmentActivity paramActivity){
		fragment = paramProfessionalDetailsFragment;
		activity = paramActivity;
	}
}
