/*
 * Opens the event detail activity for one list row, passing the whole event object under
 * "EXTRA_EVENT_DETAILS" and starting it from the adapter's context.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.ui.events.EventDetailsActivity;

final class EventItemClickListener implements View.OnClickListener {

	final EventDetailsAdapter adapter;
	final EventDetails details;

	EventItemClickListener(EventDetailsAdapter adapter, EventDetails details) {
		this.adapter = adapter;
		this.details = details;
	}

	@Override
	public final void onClick(View v) {
		Intent startIntent = new Intent(adapter.context, EventDetailsActivity.class);
		startIntent.putExtra("EXTRA_EVENT_DETAILS", details);
		adapter.context.startActivity(startIntent);
	}
}
