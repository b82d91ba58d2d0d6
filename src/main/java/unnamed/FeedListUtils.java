package unnamed;

import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;

import java.util.List;

/**
 * Finds a post in a feed list by its blog pk, since a reloaded post is a new object.
 */
final class FeedListUtils {

    private FeedListUtils() {
    }

    /**
     * The index of the first post with the same blog pk, or -1 when there is none (or either
     * argument is null).
     */
    static int indexOf(List<BlogFeed> feeds, BlogFeed feed) {
        if (feeds != null && feed != null) {
            for (int i = 0; i < feeds.size(); i++) {
                BlogFeed f = feeds.get(i);
                if (f != null && f.getBlogPk() == feed.getBlogPk()) {
                    return i;
                }
            }
        }
        return -1;
    }
}
