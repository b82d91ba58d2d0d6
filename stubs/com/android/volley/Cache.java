/*
 * Stand-in for the Volley fork (com.android.volley) that no package registry serves: the queue's
 * response cache, kept in memory, keyed by request URL. Written from the app's callers, which read
 * Cache.Entry fields, call remove(url) before a request that must reach the server, and clear().
 */
package com.android.volley;

import java.util.HashMap;
import java.util.Map;

public class Cache {

	/** One cached answer and its lifetimes (absolute times in ms since the epoch). */
	public static class Entry {
		public byte[] data;
		public String etag;
		public long serverDate;
		/** After this time the entry is expired and the server is asked again. */
		public long ttl;
		/** After this time the entry should be refreshed. */
		public long softTtl;
		public Map<String, String> responseHeaders = new HashMap<String, String>();

		public boolean isExpired() {
			return ttl < System.currentTimeMillis();
		}

		public boolean refreshNeeded() {
			return softTtl < System.currentTimeMillis();
		}

		@Override
		public String toString() {
			return "Entry{ttl=" + ttl + ", softTtl=" + softTtl + ", etag=" + etag + "}";
		}
	}

	private final Map<String, Entry> entries = new HashMap<String, Entry>();

	public synchronized Entry get(String key) {
		return entries.get(key);
	}

	public synchronized void put(String key, Entry entry) {
		entries.put(key, entry);
	}

	public synchronized void remove(String key) {
		entries.remove(key);
	}

	public synchronized void clear() {
		entries.clear();
	}
}
