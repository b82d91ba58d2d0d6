/*
 * Decodes a GET reply into a caller-given class with a per-request Jackson ObjectMapper and hands
 * the result to the listener on delivery. Every constructor ends in the six-argument one, which
 * fixes the retry policy and mapper settings. During parsing, the cache entry returned with the
 * result is picked from three sources in turn. Decoding failures become ParseError and are logged
 * with the class name.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Cache.Entry;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * GET request whose response is parsed with Jackson; a client side cache entry
 * with a fixed 15 minute lifetime is enforced on the parsed response.
 */
public class JacksonRequest<T> extends Request<T> {
	private static final String tag = JacksonRequest.class.getName();

	protected final Response.Listener<T> listener;

	private final Class<T> type;
	private final ObjectMapper mapper;

	public JacksonRequest(String url, Class<T> type, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		// Defaults: no root unwrapping and the shared yyyy-MM-dd HH:mm:ss format.
		this(url, type, listener, errorListener, false, dateFormat);
	}
	
	/**
	 * The context is not needed to send or parse the request.
	 */
	public JacksonRequest(String url, Class<T> type, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Context context) {
		this(url, type, listener, errorListener, false, dateFormat);
	}

	public JacksonRequest(String url, Class<T> type, Response.Listener<T> listener,
			Response.ErrorListener errorListener, boolean unwrapRoot) {
		this(url, type, listener, errorListener, unwrapRoot, dateFormat);
	}

	public JacksonRequest(String url, Class<T> type, Response.Listener<T> listener,
			Response.ErrorListener errorListener, boolean unwrapRoot, SimpleDateFormat dateFormat) {
		super(Method.GET, url, errorListener);
		// 20 second initial timeout, at most one retry, backoff multiplier 1.0.
		setRetryPolicy(new DefaultRetryPolicy((int)TimeUnit.SECONDS.toMillis(20), 1, 1.0f));

		this.type = type;
		this.listener = listener;

		mapper = new ObjectMapper();
		// A lone JSON value may fill an array or collection property.
		mapper.enable(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		// With unwrapRoot true, the reply must wrap the object in a single root property.
		mapper.configure(DeserializationConfig.Feature.UNWRAP_ROOT_VALUE, unwrapRoot);
		mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_EMPTY);
		mapper.setDateFormat(dateFormat);
		AppLog.debug(tag, url);

	}

	/**
	 * Null, or a zero ttl or zero softTtl, counts as no lifetime.
	 */
	private static boolean hasTtl(Entry cacheEntry) {
		return cacheEntry != null && cacheEntry.ttl != 0 && cacheEntry.softTtl != 0;
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		String parsed = "could not parse json";
		try {
			// The charset comes from the Content-Type header, with Volley's default ISO-8859-1
			// when none is given.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			AppLog.verbose(tag, parsed);
			final T result = mapper.readValue(parsed, type);

			// Initialize the data structures to be returned.
			final Entry oldEntry = HttpHeaderParser.parseCacheHeaders(response);
			final long now = System.currentTimeMillis();
			final Entry cache = getCacheEntry();
			final Entry enforceClientCaching;
			// Order: an entry already on this request; else the header-derived entry if it has
			// both lifetimes and is not expired; else a new entry built from the body, the ETag
			// header and the current time as server date.
			if (cache != null) {
				enforceClientCaching = cache;
				AppLog.verbose(tag, "enforceClientCaching existingCacheEntry expired? = " + cache.isExpired());
			} else if (hasTtl(oldEntry) && !oldEntry.isExpired()) {
				enforceClientCaching = oldEntry;
				AppLog.verbose(tag, "enforceClientCaching isExpired = " + oldEntry.isExpired());
			} else {
				enforceClientCaching = new Entry();
				AppLog.verbose(tag, "enforceClientCaching cache is null,!!!creating new cache entry url = " + getUrl());
				enforceClientCaching.data = response.data;
				enforceClientCaching.etag = response.headers.get("ETag");
				enforceClientCaching.serverDate = now;
				enforceClientCaching.responseHeaders = response.headers;
			}
			// hasTtl(null) is false, so every path with no request entry, the oldEntry path
			// included, gets the 15 minute lifetime in place of the header values. Example: now =
			// 1,000,000 ms sets softTtl and ttl to 1,900,000. A request entry without ttl is
			// changed in place.
			if (!hasTtl(cache)) {
				enforceClientCaching.softTtl = now + 1000 * 60 * 15;
				enforceClientCaching.ttl = enforceClientCaching.softTtl;
			}
			return Response.success(result, enforceClientCaching);
		} catch (UnsupportedEncodingException e) {
			// Caught before its parent IOException, so a bad charset is logged without the body.
			AppLog.error(tag, "could not json for class " + type.getName(), e);
			return Response.error(new ParseError(e));
		} catch (IOException e) {
			AppLog.error(tag, "could not parse network response for class " + type.getName() + " json = "
					+ parsed + " url = " + getUrl(), e);
			return Response.error(new ParseError(e));
		}
	}

	/**
	 * Used by every constructor that takes no format.
	 */
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.US);

}
