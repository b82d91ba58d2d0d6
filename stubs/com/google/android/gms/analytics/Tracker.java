/*
 * Stand-in for Google Analytics v4's com.google.android.gms.analytics.Tracker, with only the
 * members the app calls. It records its settings and sends nothing (no network).
 */
package com.google.android.gms.analytics;

public class Tracker {

	private boolean advertisingIdCollection;

	Tracker() {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		advertisingIdCollection = enabled;
	}
}
