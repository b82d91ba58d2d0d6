/*
 * Stand-in for the Volley fork (com.android.volley) that no package registry serves: the parsed
 * outcome of a request and the listener interfaces. Written from the app's callers.
 */
package com.android.volley;

import com.android.volley.error.VolleyError;

public class Response<T> {

	/** Receives a parsed result on the main thread. */
	public interface Listener<T> {
		void onResponse(T response);
	}

	/** Receives a failure on the main thread. */
	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}

	public final T result;
	/** The cache entry to store for this answer; null on error. */
	public final Cache.Entry cacheEntry;
	public final VolleyError error;

	private Response(T result, Cache.Entry cacheEntry) {
		this.result = result;
		this.cacheEntry = cacheEntry;
		this.error = null;
	}

	private Response(VolleyError error) {
		this.result = null;
		this.cacheEntry = null;
		this.error = error;
	}

	public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
		return new Response<T>(result, cacheEntry);
	}

	public static <T> Response<T> error(VolleyError error) {
		return new Response<T>(error);
	}

	public boolean isSuccess() {
		return error == null;
	}
}
