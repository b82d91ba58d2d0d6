/*
 * Handles a failed like request: re-enables the like area that LikeClickListener disabled and logs
 * the error. The feed's like flag and count stay unchanged.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

final class LikeErrorListener implements Response.ErrorListener {
    final LikeClickListener clickListener;

    LikeErrorListener(LikeClickListener likeClickListener) {
        this.clickListener = likeClickListener;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        this.clickListener.holder.likeLayout.setEnabled(true);
        AppLog.e(this.clickListener.adapter.tag, "volleyError", volleyError);
    }
}
