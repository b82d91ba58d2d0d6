/*
 * Logs a failed event search request under the tag "event"; rows already shown stay as they are,
 * and the footer is not removed.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

final class EventSearchErrorListener implements Response.ErrorListener {
    final EventSearchFragment fragment;

    EventSearchErrorListener(EventSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        AppLog.error("event", "error", error);
    }
}
