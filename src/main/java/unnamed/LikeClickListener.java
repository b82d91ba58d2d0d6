/*
 * Toggles a feed's like: the like area is disabled and a request is sent with the opposite of
 * hasLiked. The response or error listener later updates the row and re-enables the area.
 */
package unnamed;

import android.view.View;

import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;

final class LikeClickListener implements View.OnClickListener {
    final BlogFeedAdapter adapter;
    final PostViewHolder holder;
    final BlogFeed feed;

    LikeClickListener(BlogFeedAdapter adapter, PostViewHolder holder, BlogFeed feed) {
        this.adapter = adapter;
        this.holder = holder;
        this.feed = feed;
    }

    @Override
    public final void onClick(View view) {
        // Disabled first so that a repeated tap cannot send a second request before this one
        // finishes.
        this.holder.likeLayout.setEnabled(false);
        boolean like = !this.feed.hasLiked();
        this.adapter.blogWebService.setBlogLiked(this.adapter.userService.getUserId(), this.feed.getBlogPk(), like, new LikeResponseListener(this, like), new LikeErrorListener(this));
    }
}
