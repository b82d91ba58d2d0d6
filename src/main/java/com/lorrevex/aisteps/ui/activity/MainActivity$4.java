package com.lorrevex.aisteps.ui.activity;

import com.android.volley.Response.ErrorListener;
import com.android.volley.error.VolleyError;

import unnamed.AppLog;

final class MainActivity$4 implements ErrorListener {
	
	MainActivity$4(MainActivity activity) {
					this.activity = activity;
				}

	final MainActivity	activity;

	/**
	 * Errors are only logged. The synced flag stays unset, so the upload repeats the next time
	 * MainActivity is created.
	 */
	@Override
	public final void onErrorResponse(VolleyError volleyError) {
		AppLog.debug(MainActivity.TAG, volleyError.toString());
		AppLog.error(MainActivity.TAG, "volleyError", volleyError);
	}
}
