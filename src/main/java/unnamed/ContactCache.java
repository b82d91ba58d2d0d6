package unnamed;

import android.content.Context;
import android.support.v4.util.LruCache;

final class ContactCache extends LruCache<String, Contact2> {
    final Context appContext;

    public ContactCache(Context ctx) {
        // sizeOf is not overridden, so this caps the cache at 4194304 entries, not bytes.
        super(4194304);
        appContext = ctx;
    }

    /**
     * On a miss, builds a contact whose sipId is the key unchanged.
     */
    @Override
    protected final Contact2 create(String value) {
        SipUriUtils.cleanSipUri(SipUriUtils.cleanSipUri(value));
        Contact2 answer = new Contact2();
        answer.sipId = value;
        return answer;
    }
}
