/*
 * Stand-in for the Volley fork (com.android.volley.toolbox) that no package registry serves: reads
 * the charset and the cache lifetime from response headers. Written from the app's callers, which
 * decode bodies with parseCharset and build cache entries with parseCacheHeaders (never null here).
 */
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class HttpHeaderParser {
	private static final String DEFAULT_CHARSET = "UTF-8";

	/** The charset parameter of Content-Type; UTF-8 (JSON's encoding) when there is none. */
	public static String parseCharset(Map<String, String> headers) {
		String contentType = header(headers, "Content-Type");
		if (contentType != null) {
			String[] params = contentType.split(";");
			for (int i = 1; i < params.length; i++) {
				String[] pair = params[i].trim().split("=", 2);
				if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
					return pair[1].trim().replace("\"", "");
				}
			}
		}
		return DEFAULT_CHARSET;
	}

	/**
	 * A cache entry for the response: body, ETag, server date, and ttl/softTtl from Cache-Control
	 * max-age or from Expires minus Date. no-cache, no-store or no lifetime give ttl = softTtl = 0
	 * (already expired).
	 */
	public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
		long now = System.currentTimeMillis();
		Map<String, String> headers = response.headers;
		long serverDate = parseDate(header(headers, "Date"));
		long expires = parseDate(header(headers, "Expires"));
		String cacheControl = header(headers, "Cache-Control");

		long lifetime = 0;
		boolean hasMaxAge = false;
		if (cacheControl != null) {
			for (String token : cacheControl.split(",")) {
				token = token.trim().toLowerCase(Locale.US);
				if (token.equals("no-cache") || token.equals("no-store")) {
					lifetime = 0;
					hasMaxAge = true;
					break;
				} else if (token.startsWith("max-age=")) {
					try {
						lifetime = Long.parseLong(token.substring(8)) * 1000;
						hasMaxAge = true;
					} catch (NumberFormatException ignored) {
						// an unreadable max-age counts as none
					}
				}
			}
		}
		if (!hasMaxAge && serverDate > 0 && expires >= serverDate) {
			lifetime = expires - serverDate;
		}

		Cache.Entry entry = new Cache.Entry();
		entry.data = response.data;
		entry.etag = header(headers, "ETag");
		entry.serverDate = serverDate;
		entry.softTtl = lifetime > 0 ? now + lifetime : 0;
		entry.ttl = entry.softTtl;
		entry.responseHeaders = headers == null ? new HashMap<String, String>() : new HashMap<String, String>(headers);
		return entry;
	}

	private static String header(Map<String, String> headers, String name) {
		if (headers == null) {
			return null;
		}
		String value = headers.get(name);
		if (value != null) {
			return value;
		}
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			if (name.equalsIgnoreCase(entry.getKey())) {
				return entry.getValue();
			}
		}
		return null;
	}

	private static long parseDate(String value) {
		if (value == null) {
			return 0;
		}
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return format.parse(value).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
