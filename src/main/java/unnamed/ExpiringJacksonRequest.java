package unnamed;

import com.android.volley.Cache.Entry;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

/**
 * Besides the normal listener, it passes the result to a second callback when the request's cache
 * entry is missing or expired.
 */
public class ExpiringJacksonRequest<T> extends JacksonRequest<T> {
	private static final String tag4 = ExpiringJacksonRequest.class.getName();
	private OnResultCallback<T> listener2;
	public ExpiringJacksonRequest(String url, Class<T> type, Response.Listener<T> listener, Response.ErrorListener errorListener, OnResultCallback<T> callback) {
		super(url, type, listener, errorListener);
		this.listener2 = callback;
	}
	
	private boolean isCacheExpired() {
		Entry entry = getCacheEntry();
		// A missing entry counts as expired.
		return entry == null || entry.isExpired();
	}
	
	@Override
	protected void deliverResponse(T response) {
		super.deliverResponse(response);
		if (listener2!=null) {
			AppLog.debug(tag4, "deliverResponse =  isCacheExpired()  = " + isCacheExpired());
		}
		AppLog.debug(tag4, "deliverResponse() mCacheExpiredListener = " + listener2  +
				" for class = " + (response != null ? response.getClass().getName() : null) + " getCacheEntry() = " + getCacheEntry());
		// Runs after the main listener and only when a callback was supplied.
		if (listener2 != null && isCacheExpired()) {
			listener2.onResult(response);
		}
	}
	
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> responseFromSuper = super.parseNetworkResponse(response);
		// error responses carry no cache entry
		if (responseFromSuper.cacheEntry != null) {
			AppLog.debug(tag4, "parseNetworkResponse() mCacheExpiredListener = " + listener2  +
					" for class = " + responseFromSuper.getClass().getName() + " getCacheEntry() = " +  getCacheEntry()  +
					" responseFromSuper.cacheEntry = " + responseFromSuper.cacheEntry.isExpired() + " responseFromSuper ttl cache = " + responseFromSuper.cacheEntry.ttl + " soft ttl = " + responseFromSuper.cacheEntry.softTtl);
		}
		
		return responseFromSuper;
	}
}
