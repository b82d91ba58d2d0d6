package unnamed;

import android.widget.TextView;

/**
 * Holds a row's text views and the item it was built for, which the adapters check before reusing
 * the row.
 */
final class RecentEventViewHolder {
    public RecentEventItem<?> item;
    final RecentEventAdapter adapter;
    TextView timeView;
    TextView titleView;
    TextView callTypeView;

    RecentEventViewHolder(@SuppressWarnings("rawtypes") RecentEventAdapter recentEventAdapter) {
        this.adapter = recentEventAdapter;
    }
}
