/*
 * Specializes the recent-event accumulator for chat events. It reports whether any accumulated
 * chat event is still new, and it prints its own text form with the event type and sip id.
 */
package unnamed;

import com.lorrevex.aisteps.recents.RecentChatEvent;

public class AccumulatedRecentChatEvent extends AccumulatedRecentEvent<RecentChatEvent> {

    private static final String logTag = AccumulatedRecentChatEvent.class.getName();

    public AccumulatedRecentChatEvent(RecentChatEvent recentCommunicationEvent) {
        super(recentCommunicationEvent);
    }

    @Override
    public final boolean hasNewEvent() {
        if (events != null) {
            AppLog.debug(logTag, "accumulateRecentChatEvents isNew ");
            // The loop returns on the first new event it finds; an accumulator with no new events,
            // including an empty one, gives false.
            for (RecentChatEvent recentEvent : events) {
                if (recentEvent.isNew()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "AccumulatedRecentEvent{type=" + getEventType() + ",sipId=" + getSipId() + "}";
    }
}
