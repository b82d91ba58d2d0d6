/*
 * Handles each page of top or fast-growing events: it computes totalPages, drops the footer when
 * no second page exists, and installs or extends the event adapter.
 */
package unnamed;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.rest.entity.events.EventDetailsData;

import java.util.ArrayList;
import java.util.List;

final class TopEventsResponseListener implements Response.Listener<EventDetailsData> {

	final TopEventsFragment fragment;


	TopEventsResponseListener(TopEventsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onResponse(EventDetailsData eventDetailsData) {
		if (eventDetailsData != null) {
			// Rounds up: 40 results at 20 per page give exactly 2 pages, while 41 would give 3.
			fragment.totalPages = eventDetailsData.getTotal() / eventDetailsData.getPagesize();
			if (eventDetailsData.getTotal() % eventDetailsData.getPagesize() > 0) {
				fragment.totalPages++;
			}
		}

		// The view check keeps a late response from calling getListView after the view is
		// destroyed.
		if (fragment.totalPages < 2 && fragment.getView() != null) {
			fragment.getListView().removeFooterView(fragment.footerView);
		}

		// Null data or a null list falls back to an empty list, so the adapter still gets
		// installed.
		List<EventDetails> eventDetails = new ArrayList<EventDetails>();
		if (eventDetailsData != null) {
			eventDetails = eventDetailsData.getEventDetails();
			if (eventDetails == null) {
				eventDetails = new ArrayList<EventDetails>();
			}
		}

		EventDetailsAdapter adapter = (EventDetailsAdapter) fragment.getListAdapter();
		if (adapter != null) {
			adapter.addEvents(eventDetails);
			adapter.notifyDataSetChanged();
		} else {
			fragment.setListAdapter(new EventDetailsAdapter(fragment.context, eventDetails));
		}
	}
}
