package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

public final class Contact2
{
	private static LruCache<String, Contact2> instanceCache;
	public String displayName;
	public boolean enabled;
    public static final Contact2 EMPTY = new Contact2();
    public Uri photoUri;
    public String sipId;

    /**
     * A null or empty sipId gives the shared EMPTY. Otherwise the first caller's context creates
     * the cache. The cache builds missing entries, so the result is never null.
     */
    public static Contact2 getContact(Context ctx, String sipId) {
        Contact2 cachedContact = null;
        boolean nonEmpty = !TextUtils.isEmpty(sipId);
        if (!nonEmpty) {
			cachedContact = EMPTY;
		}
        if (cachedContact == null) {
			if (instanceCache == null) {
				instanceCache = new ContactCache(ctx);
			}
			synchronized (instanceCache) {
				cachedContact = instanceCache.get(sipId);
			}
        }
        return cachedContact;
    }
}
