/*
 * LRU cache that, on a miss, builds a new CachedContact holding the requested SIP id. LruCache.get
 * keeps what create returns.
 */
package unnamed;

import android.content.Context;
import android.support.v4.util.LruCache;

final class ContactCache extends LruCache<String, CachedContact> {
    final Context appContext;

    public ContactCache(Context ctx) {
        // sizeOf is not overridden, so each entry counts as 1 and this caps the cache at 4194304
        // entries.
        super(4194304);
        appContext = ctx;
    }

    @Override
    protected final CachedContact create(String value) {
        SipUriUtils.cleanSipUri(SipUriUtils.cleanSipUri(value));
        CachedContact answer = new CachedContact();
        answer.sipId = value;
        return answer;
    }
}
