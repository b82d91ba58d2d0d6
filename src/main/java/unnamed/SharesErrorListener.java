/*
 * Logs a failed shares request under the fragment's tag; the list and the share count stay
 * unchanged.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

final class SharesErrorListener implements Response.ErrorListener {
    
    final BlogSharesFragment fragment;  
    
    SharesErrorListener(BlogSharesFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onErrorResponse(VolleyError error) {
        AppLog.e(BlogSharesFragment.TAG, "error", error);
    }
}
