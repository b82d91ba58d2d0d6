/*
 * Error callback for an "other" materials page request; it only logs the Volley error, so the list
 * keeps what it has and no retry is made.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

final class OtherMaterialsErrorListener implements Response.ErrorListener {

    final OtherMaterialsFragment fragment;

    OtherMaterialsErrorListener(OtherMaterialsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        AppLog.log("event", "error", error);
    }
}
