/*
 * Forwards a tap on a feed row's avatar to the adapter's action listener as onAvatarClick, with
 * the feed captured when the row was bound.
 */
package unnamed;

import android.view.View;

import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;

final class AvatarClickListener implements View.OnClickListener {
    final BlogFeedAdapter adapter;
    final BlogFeed feed;

    AvatarClickListener(BlogFeedAdapter adapter, BlogFeed feed) {
        this.adapter = adapter;
        this.feed = feed;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.listener.onAvatarClick(this.feed);
    }
}
