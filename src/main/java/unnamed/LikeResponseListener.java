/*
 * After a successful like request, applies the requested state locally: it sets the feed's liked
 * flag and count, then redraws the row's icon and count. The response body is not read.
 */
package unnamed;

import com.android.volley.Response;
import com.lorrevex.aisteps.R;

final class LikeResponseListener implements Response.Listener {
    final LikeClickListener clickListener;
    final boolean liked;

    LikeResponseListener(LikeClickListener likeClickListener, boolean liked) {
        this.clickListener = likeClickListener;
        this.liked = liked;
    }

    @Override
    public final void onResponse(Object response) {
        try {
            this.clickListener.feed.setHasLiked(this.liked);
            // The count is adjusted by one rather than taken from the server; with 4 likes, liked
            // true gives 5 and liked false gives 3.
            if (this.liked) {
                this.clickListener.feed.setLikeCount(this.clickListener.feed.getLikeCount() + 1);
                this.clickListener.holder.likeIcon.setImageResource(R.drawable.ic_heart_blue);
            } else {
                this.clickListener.feed.setLikeCount(this.clickListener.feed.getLikeCount() - 1);
                this.clickListener.holder.likeIcon.setImageResource(R.drawable.ic_blog_like);
            }
            this.clickListener.holder.likeCount.setText("" + this.clickListener.feed.getLikeCount());
        } catch (Exception ex) {
            AppLog.e(this.clickListener.adapter.tag, "error", ex);
        }
        // Placed outside the try, so the like area is re-enabled even when the update throws.
        this.clickListener.holder.likeLayout.setEnabled(true);
    }
}
