/*
 * Stand-in for the Volley fork (com.android.volley.toolbox) that no package registry serves: builds
 * the app's request queue (an in-memory cache and HttpURLConnection workers, see RequestQueue).
 * Written from the app's caller (RequestQueueProvider).
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;

public class Volley {
	public static RequestQueue newRequestQueue(Context context) {
		return new RequestQueue(new Cache());
	}
}
