/*
 * Volley error callback for a top event details request; it logs the error under
 * CategorySliderPopulator's TAG and opens nothing.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

final class TopEventErrorListener implements Response.ErrorListener {
    final TopEventClickListener parent;

    TopEventErrorListener(TopEventClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        AppLog.error(CategorySliderPopulator.TAG, "volleyError", error);
    }
}
