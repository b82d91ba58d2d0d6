/*
 * Hands out contact records by SIP id. An empty or null id gets the shared EMPTY instance. Any
 * other id goes to one process-wide LRU cache, created on first use, which builds missing entries
 * itself.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

public final class CachedContact
{
	private static LruCache<String, CachedContact> instanceCache;
	public String displayName;
	public boolean enabled;
    public static final CachedContact EMPTY = new CachedContact();
    public Uri photoUri;
    public String sipId;

    public static CachedContact getContact(Context ctx, String sipId) {
        CachedContact cachedContact = null;
        boolean nonEmpty = !TextUtils.isEmpty(sipId);
        if (!nonEmpty) {
			cachedContact = EMPTY;
		}
        if (cachedContact == null) {
			if (instanceCache == null) {
				instanceCache = new ContactCache(ctx);
			}
			// Lookups lock on the cache object. On a miss, LruCache.get calls ContactCache.create
			// and stores the result.
			synchronized (instanceCache) {
				cachedContact = instanceCache.get(sipId);
			}
        }
        return cachedContact;
    }
}
