/*
 * Opens EventDetailsActivity with the first event details entry returned for a tapped top event,
 * using the activity held by the CategorySliderPopulator two parents up.
 */
package unnamed;

import android.content.Intent;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.rest.entity.events.EventDetailsData;
import com.lorrevex.aisteps.ui.events.EventDetailsActivity;

import java.util.List;

final class TopEventDetailsListener implements Response.Listener {
    final TopEventClickListener parent;

    TopEventDetailsListener(TopEventClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onResponse(Object response) {
        List<EventDetails> details = ((EventDetailsData) response).getEventDetails();
        // Nothing opens when the list is null or empty or its first entry is null; later entries
        // are ignored.
        if (details != null && details.size() > 0) {
            EventDetails details0 = details.get(0);
            if (details0 != null) {
                Intent intent = new Intent(this.parent.parent.activity, EventDetailsActivity.class);
                // Reordering brings an existing EventDetailsActivity forward rather than stacking
                // a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("EXTRA_EVENT_DETAILS", details0);
                this.parent.parent.activity.startActivity(intent);
            }
        }
    }
}
