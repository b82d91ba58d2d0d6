/*
 * Groups the recent communication events of one remote party into a single item. Events are added
 * without duplicates, and the event with the latest start time stands for the whole group. Two
 * accumulators are equal when their sip ids match as normalized global phone numbers; otherwise
 * the raw sip ids must match and the event types must be compatible.
 */
package unnamed;

import android.telephony.PhoneNumberUtils;

import com.lorrevex.aisteps.recents.EventType;
import com.lorrevex.aisteps.recents.RecentCommunicationEvent;
import com.lorrevex.aisteps.recents.RecentEvent;
import com.lorrevex.aisteps.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccumulatedRecentEvent<T extends RecentCommunicationEvent> implements RecentEventItem<T> {

    private static final String logTag = AccumulatedRecentEvent.class.getName();

    protected List<T> events = new ArrayList<>();

    public AccumulatedRecentEvent(T recentCommunicationEvent) {
        addEvent(recentCommunicationEvent);
    }

    /**
     * An event the list already holds, by equals, is skipped, so adding the same event twice
     * leaves getEventCount unchanged.
     */
    public final void addEvent(T event) {
        if (!events.contains(event)) {
            events.add(event);
        }
    }

    public boolean hasNewEvent() {
        if (events != null) {
            AppLog.debug(logTag, "accumulateRecentChatEvents isNew ");
            for (RecentEvent recentEvent : events) {
                if (recentEvent.isNew()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final long getEventCount() {
        return events.size();
    }

    /**
     * Reads the first element of the list, which is the first added event only until
     * getLatestEvent sorts the list; after that it is the event with the earliest start time.
     */
    public final String getSipId() {
        return events.size() > 0 ? events.get(0).getSipId() : null;
    }

    public final EventType getEventType() {
        return events.size() > 0 ? events.get(0).getType() : null;
    }

    public final T getLatestEvent() {
        // Sorts the shared list in place by ascending start time, so the order changes for every
        // later reader and the last element is the latest event.
        Collections.sort(events, new StartTimeComparator(this));

        RecentCommunicationEvent latest = null;
        if (events != null && events.size() > 0) {
            AppLog.debug(logTag, "recentEvents first = " + events.get(0) + " last = " + events.get(events.size() - 1));
            latest = events.get(events.size() - 1);
        }
        return (T) latest;
    }

    @Override
    public boolean equals(Object o) {
        AppLog.error(logTag, "o = " + o + " this = " + this);
        if (this != o) {
            if (o instanceof AccumulatedRecentEvent) {
                AccumulatedRecentEvent that = (AccumulatedRecentEvent) o;
                // If both sip ids are global phone numbers with equal normalized forms, the
                // accumulators are equal whatever their event types; in every other case the raw
                // sip ids must be equal.
                if (!PhoneNumberUtils.isGlobalPhoneNumber(getSipId()) || !PhoneNumberUtils.isGlobalPhoneNumber(that.getSipId()) ||
                        !StringUtils.normalizePhoneNumber(getSipId()).equals(StringUtils.normalizePhoneNumber(that.getSipId()))) {

                    if (!getSipId().equals(that.getSipId())) {
                        return false;
                    }
                    EventType type = that.getEventType();
                    EventType type1 = getEventType();
                    // A null event type on the other accumulator matches any type here.
                    return type == null || type.equals(type1);
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public T getRecentEvent() {
        return getLatestEvent();
    }

    @Override
    public String toString() {
        return "AccumulatedRecentEvent{type=" + getEventType() + "sipId=" + getSipId() + "}";
    }
}
