/*
 * Reads a call id from message headers, preferring Call-ID-Original and falling back to Call-ID
 * when that header value is empty.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

public class CallIdUtils {

    private static final String logTag = CallIdUtils.class.getName();

    public static String getCallId(HeaderValueProvider provider) {
        String callId = provider.getHeaderValue("Call-ID-Original");
        Log.e(logTag, "getCallId callIdOriginal = " + callId);

        // Fall back to the plain Call-ID header
        if (TextUtils.isEmpty(callId)) {
            callId = provider.getHeaderValue("Call-ID");
        }
        // Returns the Call-ID value as it is, even if that is empty too.
        return callId;
    }
}
