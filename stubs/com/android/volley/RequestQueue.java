/*
 * Stand-in for the Volley fork (com.android.volley) that no package registry serves: the queue the
 * app's web services add their requests to. Written from the app's callers (add, getCache).
 *
 * How a request runs here:
 * - A small pool of worker threads sends it over HttpURLConnection (toolbox.HurlStack, which also
 *   holds the host setting that points *.example hosts at the backend stand-in).
 * - GET answers are cached in memory under the request URL (getCache().remove(url) forces the next
 *   request to the server). A cached entry that is neither expired nor due for refresh answers the
 *   request without the network; otherwise the server is asked and the old entry is handed to the
 *   request (getCacheEntry()) while it parses. Only GET answers are cached.
 * - A 2xx answer goes to parseNetworkResponse with its status, headers and body. Any other status
 *   becomes a VolleyError subclass (AuthFailureError for 401/403, ServerError otherwise) whose
 *   networkResponse holds the status and body. A read timeout is retried as the request's
 *   DefaultRetryPolicy says, then reported as TimeoutError; an unreachable host as
 *   NoConnectionError.
 * - Results and errors are delivered on the Android main thread.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.ServerError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {
	private static final int NETWORK_THREADS = 4;

	private final Cache cache;
	private final ExecutorService workers;
	private final Handler mainThread;

	public RequestQueue(Cache cache) {
		this.cache = cache;
		final AtomicInteger count = new AtomicInteger();
		this.workers = Executors.newFixedThreadPool(NETWORK_THREADS, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "Volley-Network-" + count.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		});
		this.mainThread = new Handler(Looper.getMainLooper());
	}

	public Cache getCache() {
		return cache;
	}

	public <T> Request<T> add(final Request<T> request) {
		workers.execute(new Runnable() {
			@Override
			public void run() {
				process(request);
			}
		});
		return request;
	}

	private <T> void process(Request<T> request) {
		Response<T> response;
		try {
			response = answer(request);
		} catch (VolleyError e) {
			response = Response.error(e);
		} catch (Exception e) {
			response = Response.error(new VolleyError(e));
		}
		deliver(request, response);
	}

	private <T> Response<T> answer(Request<T> request) throws VolleyError {
		final String key = request.getUrl();
		final boolean cacheable = request.getMethod() == Request.Method.GET;
		if (cacheable) {
			Cache.Entry entry = cache.get(key);
			if (entry != null) {
				request.setCacheEntry(entry);
				if (!entry.isExpired() && !entry.refreshNeeded()) {
					return parse(request, new NetworkResponse(200, entry.data, entry.responseHeaders));
				}
			}
		}
		Response<T> response = parse(request, send(request));
		if (cacheable && response.isSuccess() && response.cacheEntry != null) {
			cache.put(key, response.cacheEntry);
		}
		return response;
	}

	private static <T> Response<T> parse(Request<T> request, NetworkResponse networkResponse) {
		Response<T> response = request.parseNetworkResponse(networkResponse);
		return response != null ? response : Response.<T>error(new VolleyError("no response parsed"));
	}

	private static NetworkResponse send(Request<?> request) throws VolleyError {
		DefaultRetryPolicy policy = request.getRetryPolicy();
		for (int attempt = 0;; attempt++) {
			NetworkResponse response;
			try {
				response = HurlStack.performRequest(request, policy.timeoutForAttempt(attempt));
			} catch (SocketTimeoutException e) {
				if (attempt >= policy.getMaxRetries()) {
					throw new TimeoutError(e);
				}
				continue;
			} catch (IOException e) {
				throw new NoConnectionError(e);
			}
			int status = response.statusCode;
			if (status >= 200 && status <= 299) {
				return response;
			}
			if (status == 401 || status == 403) {
				throw new AuthFailureError(response);
			}
			throw new ServerError(response);
		}
	}

	private <T> void deliver(final Request<T> request, final Response<T> response) {
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				if (response.isSuccess()) {
					request.deliverResponse(response.result);
				} else {
					request.deliverError(response.error);
				}
			}
		});
	}
}
