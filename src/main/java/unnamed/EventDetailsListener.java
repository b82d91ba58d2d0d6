/*
 * Receives the event details requested after a tap on a CategorySliderListener item and opens
 * EventDetailsActivity with the first entry, using the fragment's activity both as the intent's
 * context and to start it.
 */
package unnamed;

import android.content.Intent;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.rest.entity.events.EventDetailsData;
import com.lorrevex.aisteps.ui.events.EventDetailsActivity;

import java.util.List;

final class EventDetailsListener implements Response.Listener {
    final SliderEventClickListener parent;

    EventDetailsListener(SliderEventClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onResponse(Object response) {
        List<EventDetails> details = ((EventDetailsData) response).getEventDetails();
        // A null or empty list, or a null first entry, opens nothing; entries after the first are
        // ignored.
        if (details != null && details.size() > 0) {
            EventDetails details0 = details.get(0);
            if (details0 != null) {
                // The chain runs SliderEventClickListener, then CategorySliderListener, then the
                // fragment.
                Intent intent = new Intent(this.parent.parent.fragment.getActivity(), EventDetailsActivity.class);
                // REORDER_TO_FRONT brings an already running EventDetailsActivity to the front
                // instead of starting a second instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The entry travels as an intent extra, so EventDetails has to be Serializable or
                // Parcelable for this putExtra call to compile.
                intent.putExtra("EXTRA_EVENT_DETAILS", details0);
                this.parent.parent.fragment.getActivity().startActivity(intent);
            }
        }
    }
}
