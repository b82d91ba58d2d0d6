/*
 * Volley error callback for the event details request made from a slider item; it logs the error
 * message at debug level under the "SliderData" tag and prints the stack trace.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

final class EventDetailsErrorListener implements Response.ErrorListener {
    final SliderEventClickListener parent;

    EventDetailsErrorListener(SliderEventClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        AppLog.debug("SliderData", error.getMessage());
        error.printStackTrace();
    }
}
