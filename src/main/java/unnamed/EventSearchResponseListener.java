/*
 * Handles each page of event search results: it updates the page count, drops the footer when
 * there is no second page, and either installs the adapter or appends to it.
 */
package unnamed;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.rest.entity.events.EventDetailsData;

import java.util.ArrayList;
import java.util.List;

final class EventSearchResponseListener implements Response.Listener<EventDetailsData> {

	final EventSearchFragment fragment;

	EventSearchResponseListener(EventSearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onResponse(EventDetailsData eventDetailsData) {
		if (eventDetailsData != null) {
			// Rounds up: 45 results at 20 per page give 2 with remainder 5, so 3 pages.
			fragment.pageCount = eventDetailsData.getTotal() / eventDetailsData.getPagesize();
			if (eventDetailsData.getTotal() % eventDetailsData.getPagesize() > 0) {
				fragment.pageCount++;
			}
		}

		// The view check keeps a late response from calling getListView after the view is gone.
		if (fragment.pageCount < 2 && fragment.getView() != null) {
			fragment.getListView().removeFooterView(fragment.footerView);
		}

		// A null response or a null list becomes an empty list, so the adapter still gets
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
