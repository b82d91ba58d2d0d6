/*
 * Lists either top or fast-growing events, twenty per page, through the event web service.
 * onCreate reads which list to show from the arguments, and onViewCreated adds the footer, loads
 * page 1 and attaches the scroll listener. Responses set totalPages and fill the adapter, and the
 * scroll listener calls loadEvents for later pages.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.EventWebService;
import com.lorrevex.aisteps.rest.entity.events.EventDetailsData;

import roboguice.fragment.RoboListFragment;

final public class TopEventsFragment extends RoboListFragment {

	@Inject private EventWebService eventWebService;
	@Inject Context context;

	private boolean topEvents;

	long totalPages;
	View footerView;

	private Response.Listener<EventDetailsData> createResponseListener() {
		return new TopEventsResponseListener(this);
	}

	final void loadEvents(long currentPage) {
		if (topEvents) {
			// Both branches use the same response listener, so the rest of the paging flow is the
			// same for either list.
			eventWebService.getTopEvents(createResponseListener(), new ErrorToastListener(), currentPage, 20);
		} else {
			eventWebService.getFastGrowingEvents(createResponseListener(), new ErrorToastListener(), currentPage, 20);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getArguments();
		// A missing key reads as false, which selects the fast-growing list.
		topEvents = extras.getBoolean("EXTRA_TOP_EVENTS");
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getListView().setBackgroundColor(getResources().getColor(R.color.white));
		footerView = getLayoutInflater(savedInstanceState).inflate(R.layout.list_item_stream_status, getListView(), false);
		getListView().addFooterView(footerView);
		loadEvents(1);

		// Load more items on scrolling
		getListView().setOnScrollListener(new TopEventsScrollListener(this));
	}
}
