package unnamed;

import android.view.View;

import com.lorrevex.aisteps.rest.entity.events.EventDetails;

/**
 * The category tab slider's event tap (the first commit had it as a second EventClickListener, in
 * EventClickListener.2.java, beside the blog feed's one): fetches the event's details, which
 * EventDetailsListener then opens.
 */
final class SliderEventClickListener implements View.OnClickListener {
    final CategorySliderListener parent;
    final EventDetails details;

    SliderEventClickListener(CategorySliderListener parent, EventDetails details) {
        this.parent = parent;
        this.details = details;
    }

    @Override
    public final void onClick(View view) {
        // The pk is sent as a string, and a successful result is opened by EventDetailsListener.
        this.parent.fragment.eventService.getEventDetails(String.valueOf(this.details.getEventPk()), new EventDetailsListener(this), new EventDetailsErrorListener(this));
    }
}
