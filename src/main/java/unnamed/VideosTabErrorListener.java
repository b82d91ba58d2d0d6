package unnamed;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

/**
 * Failures are only logged. The list stays as it was.
 */
final class VideosTabErrorListener implements Response.ErrorListener {

    final VideosFragment fragment;

    VideosTabErrorListener(VideosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        AppLog.log("event", "error", error);
    }
}
