/*
 * Stand-in for the Volley fork (com.android.volley, VolleyPlus-style with .error and .request
 * packages) that the app was built against; no package registry serves that fork. Only the members
 * the app's code calls, plus what the queue needs to run a request, are here. Written from the
 * app's callers.
 */
package com.android.volley;

import com.android.volley.error.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * One HTTP request: method, URL, headers, body, and how its answer is parsed and delivered.
 * Subclasses parse the answer on a worker thread (parseNetworkResponse) and get it on the main
 * thread (deliverResponse). Errors go to the error listener given to the constructor.
 */
public abstract class Request<T> {

	/** HTTP methods the app uses. */
	public interface Method {
		int GET = 0;
		int POST = 1;
		int PUT = 2;
		int DELETE = 3;
	}

	private final int method;
	private final String url;
	private final Response.ErrorListener errorListener;
	private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
	private Cache.Entry cacheEntry;

	public Request(int method, String url, Response.ErrorListener errorListener) {
		this.method = method;
		this.url = url;
		this.errorListener = errorListener;
	}

	public int getMethod() {
		return method;
	}

	/** The URL as the app built it; the queue's cache is keyed by it. */
	public String getUrl() {
		return url;
	}

	public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
	}

	public DefaultRetryPolicy getRetryPolicy() {
		return retryPolicy;
	}

	/** The cache entry this request was answered from or is refreshing; null when none. */
	public Cache.Entry getCacheEntry() {
		return cacheEntry;
	}

	void setCacheEntry(Cache.Entry cacheEntry) {
		this.cacheEntry = cacheEntry;
	}

	/** Extra request headers; none by default. */
	public Map<String, String> getHeaders() {
		return Collections.emptyMap();
	}

	/** Form parameters for POST and PUT; none by default. */
	protected Map<String, String> getParams() {
		return null;
	}

	protected String getParamsEncoding() {
		return "UTF-8";
	}

	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
	}

	/** The body: the form-encoded parameters, or null when there are none. */
	public byte[] getBody() {
		Map<String, String> params = getParams();
		if (params == null || params.isEmpty()) {
			return null;
		}
		StringBuilder encoded = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (encoded.length() > 0) {
					encoded.append('&');
				}
				encoded.append(URLEncoder.encode(entry.getKey(), getParamsEncoding()));
				encoded.append('=');
				encoded.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), getParamsEncoding()));
			}
			return encoded.toString().getBytes(getParamsEncoding());
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), e);
		}
	}

	/** Called on a worker thread with the raw answer (status, headers, bytes). */
	protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

	/** Called on the main thread with the parsed result. */
	protected abstract void deliverResponse(T response);

	/** Called on the main thread when the request failed. */
	public void deliverError(VolleyError error) {
		if (errorListener != null) {
			errorListener.onErrorResponse(error);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + url;
	}
}
