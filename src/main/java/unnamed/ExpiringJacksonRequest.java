/*
 * Jackson GET request that, after the normal listener gets a response, also hands the same
 * response to an optional extra callback when the request's cache entry is missing or expired.
 * Parsing is inherited from JacksonRequest; the override here only logs the entry's ttl and soft
 * ttl. With a null callback, delivery behaves like the parent's.
 */
package unnamed;

import com.android.volley.Cache.Entry;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;

public class ExpiringJacksonRequest<T> extends JacksonRequest<T> {
	private static final String TAG = ExpiringJacksonRequest.class.getName();
	private OnResultCallback<T> cacheExpiredListener;
	public ExpiringJacksonRequest(String url, Class<T> type, Response.Listener<T> listener, Response.ErrorListener errorListener, OnResultCallback<T> callback) {
		super(url, type, listener, errorListener);
		this.cacheExpiredListener = callback;
	}
	
	/**
	 * No cache entry at all counts as expired, so a request that was never cached still triggers
	 * the callback.
	 */
	private boolean isCacheExpired() {
		Entry entry = getCacheEntry();
		return entry == null || entry.isExpired();
	}
	
	@Override
	protected void deliverResponse(T response) {
		super.deliverResponse(response);
		if (cacheExpiredListener!=null) {
			AppLog.debug(TAG, "deliverResponse =  isCacheExpired()  = " + isCacheExpired());
		}
		AppLog.debug(TAG, "deliverResponse() mCacheExpiredListener = " + cacheExpiredListener  +
				" for class = " + (response != null ? response.getClass().getName() : null) + " getCacheEntry() = " + getCacheEntry());
		// Runs after super.deliverResponse, so the regular listener always sees the response
		// before the callback does.
		if (cacheExpiredListener != null && isCacheExpired()) {
			cacheExpiredListener.onResult(response);
		}
	}
	
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> responseFromSuper = super.parseNetworkResponse(response);
		// error responses carry no cache entry
		if (responseFromSuper.cacheEntry != null) {
			AppLog.debug(TAG, "parseNetworkResponse() mCacheExpiredListener = " + cacheExpiredListener  +
					" for class = " + responseFromSuper.getClass().getName() + " getCacheEntry() = " +  getCacheEntry()  +
					" responseFromSuper.cacheEntry = " + responseFromSuper.cacheEntry.isExpired() + " responseFromSuper ttl cache = " + responseFromSuper.cacheEntry.ttl + " soft ttl = " + responseFromSuper.cacheEntry.softTtl);
		}
		
		return responseFromSuper;
	}
}
