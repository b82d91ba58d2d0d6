/*
 * Stand-in for the Volley fork (com.android.volley) that no package registry serves: its logging
 * helper. Written from the app's callers.
 */
package com.android.volley;

import android.util.Log;

import java.util.Locale;

public class VolleyLog {
	public static final String TAG = "Volley";

	public static void e(String format, Object... args) {
		Log.e(TAG, args == null || args.length == 0 ? format : String.format(Locale.US, format, args));
	}
}
