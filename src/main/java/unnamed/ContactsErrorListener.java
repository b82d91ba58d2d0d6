/*
 * Marks contact data as preloaded even when the contacts request fails, so DataPreloader can still
 * notify its callback, and logs the error under DataPreloader's tag.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

final class ContactsErrorListener implements Response.ErrorListener {

    final DataPreloader preloader;

    ContactsErrorListener(DataPreloader preloader) {
        this.preloader = preloader;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        preloader.onContactDataPreloaded();
        AppLog.error(DataPreloader.logTag, "Could not preload contact data", error);
    }
}
