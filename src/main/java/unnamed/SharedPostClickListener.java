/*
 * Opens the post embedded in a repost: onOpen gets the inner shared post with the outer row's
 * position and true. Taps do nothing when the feed has no shared post.
 */
package unnamed;

import android.view.View;

import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;

final class SharedPostClickListener implements View.OnClickListener {
    final BlogFeedAdapter adapter;
    final BlogFeed feed;
    final int position;

    SharedPostClickListener(BlogFeedAdapter adapter, BlogFeed feed, int position) {
        this.adapter = adapter;
        this.feed = feed;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        if (this.feed.getSharedPost() != null) {
            this.adapter.listener.onOpen(this.position, this.feed.getSharedPost(), true);
        }
    }
}
