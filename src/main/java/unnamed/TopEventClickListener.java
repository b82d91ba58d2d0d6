/*
 * Requests the full details of one top event when its slider icon is tapped; String.valueOf turns
 * a null pk into the text "null", and the result goes to TopEventDetailsListener or, on failure,
 * to TopEventErrorListener.
 */
package unnamed;

import android.view.View;

import com.lorrevex.aisteps.rest.entity.category.TopEvent;

final class TopEventClickListener implements View.OnClickListener {
    final CategorySliderPopulator parent;
    final TopEvent event;

    TopEventClickListener(CategorySliderPopulator parent, TopEvent event) {
        this.parent = parent;
        this.event = event;
    }

    @Override
    public final void onClick(View view) {
        this.parent.eventService.getEventDetails(String.valueOf(this.event.getEventPk()), new TopEventDetailsListener(this), new TopEventErrorListener(this));
    }
}
