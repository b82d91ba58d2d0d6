/*
 * Handles a tap on the comment area by opening the captured feed through listener.onOpen with
 * false, whereas a row tap passes true.
 */
package unnamed;

import android.view.View;

import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;

final class CommentClickListener implements View.OnClickListener {
    final BlogFeedAdapter adapter;
    /**
     * Row position from bind time, passed through unchanged.
     */
    final int position;
    final BlogFeed feed;

    CommentClickListener(BlogFeedAdapter adapter, int position, BlogFeed feed) {
        this.adapter = adapter;
        this.position = position;
        this.feed = feed;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.listener.onOpen(this.position, this.feed, false);
    }
}
