/*
 * Treats a failed blog feed request as finished, so a blog error does not stop DataPreloader from
 * notifying its callback.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

final class BlogErrorListener implements Response.ErrorListener {

    final DataPreloader preloader;

    BlogErrorListener(DataPreloader preloader) {
        this.preloader = preloader;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        preloader.onBlogDataPreloaded();
    }
}
