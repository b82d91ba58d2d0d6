package unnamed;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

/**
 * Videos error listener.
 *
 */
final class VideosErrorListener implements Response.ErrorListener {

    /**
     * Outer class reference.
     */
    final ContactGalleryFragment outer;

    /**
     * Instantiate listener.
     *
     * @param outer - outer class reference
     */
    VideosErrorListener(final ContactGalleryFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onErrorResponse(final VolleyError volleyError) {
        // Failures are only logged, and the grid keeps what it already showed.
        AppLog.error("event", "error", volleyError);
    }
}
