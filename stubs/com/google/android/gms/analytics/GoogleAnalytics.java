/*
 * Stand-in for Google Analytics v4's com.google.android.gms.analytics.GoogleAnalytics (Play
 * services, not served by a public registry), with only the members the app calls. It sends
 * nothing anywhere: no network.
 */
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private boolean autoActivityReports;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public void enableAutoActivityReports(Application application) {
		autoActivityReports = true;
	}

	/** configResId names the tracker's XML configuration; nothing is read from it. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
