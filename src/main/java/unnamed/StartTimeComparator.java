/*
 * Orders recent communication events by ascending start time, so
 * AccumulatedRecentEvent.getLatestEvent can take the last element. Both arguments are cast to
 * RecentCommunicationEvent, and their start times are compared.
 */
package unnamed;

import com.lorrevex.aisteps.recents.RecentCommunicationEvent;

import java.util.Comparator;

final class StartTimeComparator implements Comparator {

    final AccumulatedRecentEvent accumulator;

    StartTimeComparator(AccumulatedRecentEvent accumulator) {
        this.accumulator = accumulator;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        RecentCommunicationEvent recentEvent1 = (RecentCommunicationEvent) obj1;
        RecentCommunicationEvent recentEvent2 = (RecentCommunicationEvent) obj2;
        return recentEvent1.getStartTime().compareTo(recentEvent2.getStartTime());
    }
}
