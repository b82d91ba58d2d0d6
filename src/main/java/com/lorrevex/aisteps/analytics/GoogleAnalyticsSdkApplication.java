package com.lorrevex.aisteps.analytics;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Provides application-like behavior for Google Analytics.
 */
public class GoogleAnalyticsSdkApplication extends Application {

    // Analytics trackers, by key.
    HashMap<Object, Tracker> trackers = new HashMap<Object, Tracker>();

}
