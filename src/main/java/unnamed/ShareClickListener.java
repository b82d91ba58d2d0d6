/*
 * Handles a tap on the share area by passing the bound position and feed to the action listener's
 * onShare.
 */
package unnamed;

import android.view.View;

import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;

final class ShareClickListener implements View.OnClickListener {
    final BlogFeedAdapter adapter;
    /**
     * Row position captured when the row was bound.
     */
    final int position;
    final BlogFeed feed;

    ShareClickListener(BlogFeedAdapter adapter, int position, BlogFeed feed) {
        this.adapter = adapter;
        this.position = position;
        this.feed = feed;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.listener.onShare(this.position, this.feed);
    }
}
