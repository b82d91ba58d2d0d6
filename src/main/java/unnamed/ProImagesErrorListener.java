/*
 * Error callback for the professional image request; it only logs the Volley error, so the grid
 * stays empty and no retry is made.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

final class ProImagesErrorListener implements Response.ErrorListener {

    final ProImagesFragment fragment;

    ProImagesErrorListener(ProImagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        AppLog.log("event", "error", error);
    }
}
