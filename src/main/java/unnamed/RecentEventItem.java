package unnamed;

import com.lorrevex.aisteps.recents.RecentEvent;

/**
 * Gives a list item access to the recent event it wraps.
 */
public interface RecentEventItem<T extends RecentEvent> {
    T getRecentEvent();
}
