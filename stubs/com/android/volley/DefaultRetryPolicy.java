/*
 * Stand-in for the Volley fork (com.android.volley) that no package registry serves: a request's
 * timeout and how often a timed-out request is sent again. Written from the app's callers, which
 * pass (timeoutMs, maxRetries, backoffMultiplier); as their comments state, a multiplier of 1.0
 * keeps the timeout unchanged for the retry.
 */
package com.android.volley;

public class DefaultRetryPolicy {
	public static final float DEFAULT_BACKOFF_MULT = 1f;

	private static final int DEFAULT_TIMEOUT_MS = 2500;
	private static final int DEFAULT_MAX_RETRIES = 1;

	private final int initialTimeoutMs;
	private final int maxRetries;
	private final float backoffMultiplier;

	public DefaultRetryPolicy() {
		this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
	}

	public DefaultRetryPolicy(int initialTimeoutMs, int maxRetries, float backoffMultiplier) {
		this.initialTimeoutMs = initialTimeoutMs;
		this.maxRetries = maxRetries;
		this.backoffMultiplier = backoffMultiplier;
	}

	/** Timeout for attempt number attempt (0 = first send). */
	int timeoutForAttempt(int attempt) {
		double timeout = initialTimeoutMs;
		for (int i = 0; i < attempt; i++) {
			timeout *= backoffMultiplier;
		}
		return (int) Math.max(1, Math.min(Integer.MAX_VALUE, timeout));
	}

	/** Retries after the first attempt. */
	int getMaxRetries() {
		return maxRetries;
	}
}
