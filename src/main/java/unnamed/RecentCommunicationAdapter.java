/*
 * Extends RecentEventAdapter for accumulated communication events. It adds the repeat count after
 * the name and turns entries that have new events red. It also refuses to reuse a chat row whose
 * new-event state differs from the item being bound.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.recents.RecentCommunicationEvent;

/**
 * Adapter class for displaying accumulated recent communication events.
 */
public class RecentCommunicationAdapter<T extends RecentCommunicationEvent, C extends AccumulatedRecentEvent<T>> extends RecentEventAdapter<T, C> {
    private static final String TAG = RecentCommunicationAdapter.class.getName();

    public RecentCommunicationAdapter(Context context) {
        super(context);
    }

    @Override
    protected final void bindName(final String resolvedName, final TextView titleTextView, final int position) {
        final AccumulatedRecentEvent recentEvent = (C)getItem(position);
        long eventCount = recentEvent.getEventCount();

        // The count is shown only above 1: a resolved name with count 3 becomes "name (3)".
        titleTextView.setText(resolvedName + (eventCount > 1 ? String.format(" (%d)", eventCount) : ""));
        // The red color is set but never cleared, which is why getView discards rows whose newness
        // differs.
        if (recentEvent.hasNewEvent()) {
            titleTextView.setTextColor(getContext().getResources().getColor(R.color.recents_dark_red));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        C eventItem = (C)getItem(position);

        // If RECENT CHAT EVENT and newness is to be changed => get new view
        if (   convertView != null
            && ((RecentEventViewHolder)convertView.getTag()).item instanceof AccumulatedRecentChatEvent
            && ((AccumulatedRecentChatEvent)((RecentEventViewHolder)convertView.getTag()).item).hasNewEvent() != eventItem.hasNewEvent())

            // Get new view
            convertView = null;

        // A null convertView makes the superclass inflate a fresh row.
        return super.getView(position, convertView, parent);
    }
}
