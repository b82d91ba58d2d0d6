/*
 * Logs a failed likes request under the fragment's tag; the list and the like count stay
 * unchanged.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

final class LikesErrorListener implements Response.ErrorListener {
    
    final BlogLikesFragment fragment;  
    
    LikesErrorListener(BlogLikesFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onErrorResponse(VolleyError error) {
        AppLog.e(BlogLikesFragment.TAG, "error", error);
    }
}
