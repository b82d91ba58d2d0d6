package unnamed;

import android.view.View;

import com.lorrevex.aisteps.rest.entity.events.EventDetails;

final class EventClickListener implements View.OnClickListener {
    final CategorySliderListener parent;
    final EventDetails details;

    EventClickListener(CategorySliderListener parent, EventDetails details) {
        this.parent = parent;
        this.details = details;
    }

    @Override
    public final void onClick(View view) {
        // The pk is sent as a string, and a successful result is opened by EventDetailsListener.
        this.parent.fragment.eventService.getEventDetails(String.valueOf(this.details.getEventPk()), new EventDetailsListener(this), new EventDetailsErrorListener(this));
    }
}
