/*
 * Callbacks that the feed adapter's click handlers invoke with the tapped feed.
 */
package unnamed;

import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;

public interface BlogFeedActionListener {
    void onAvatarClick(BlogFeed blogFeed);

    void onDelete(BlogFeed blogFeed);

    void onEdit(int i, BlogFeed blogFeed);

    void onHide(BlogFeed blogFeed);

    /**
     * z is true from row and shared-post taps, and false from the comment area.
     */
    void onOpen(int i, BlogFeed blogFeed, boolean z);

    void onShare(int i, BlogFeed blogFeed);
}
