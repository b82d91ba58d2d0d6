/*
 * Volley error callback for the category screen's requests; it logs the failure under the
 * fragment's TAG and leaves the sliders as they are.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

final class CategoryErrorListener implements Response.ErrorListener {
    private CategoryFragment fragment;
    CategoryErrorListener(CategoryFragment fragment) {
        this.fragment=fragment;
    }
    @Override
    public final void onErrorResponse(VolleyError error) {
        AppLog.error(this.fragment.TAG, "onErrorResponse", error);
    }
}
