/*
 * Lists events that match a search text, twenty per page, fetched as JSON over Volley. onCreate
 * reads the text from the arguments, and onViewCreated adds the footer, requests page 1 and
 * attaches the scroll listener. Responses set pageCount and fill the adapter, and the scroll
 * listener calls loadEvents for each next page up to pageCount.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.rest.EventWebService;
import com.lorrevex.aisteps.rest.entity.events.EventDetailsData;

import java.text.SimpleDateFormat;
import java.util.Locale;

import roboguice.fragment.RoboListFragment;

final public class EventSearchFragment extends RoboListFragment {

	@Inject private EventWebService eventWebService;
	@Inject Context context;

	String searchText;

	/**
	 * Total pages reported by the latest response; it stays zero until the first response arrives.
	 */
	long pageCount;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getArguments();
		// Arguments are required: the pager adapter stores the text under this key, and a fragment
		// with no arguments would fail here.
		searchText = extras.getString("EXTRA_EVENTS");
	}

	/**
	 * Pages count from 1; each call builds the URL with the user id and time zone offset and
	 * queues one request.
	 */
	final void loadEvents(String text, long page) {
		EventWebService webService = this.eventWebService;
		EventSearchResponseListener responseListener = new EventSearchResponseListener(this);
		EventSearchErrorListener errorListener = new EventSearchErrorListener(this);
		Uri.Builder builder = Uri.parse("https://media.example/rvil/rest/event.php").buildUpon();
		builder.appendQueryParameter("api_version", "5");
		builder.appendQueryParameter("format", "json");
		builder.appendQueryParameter("name_search", text);
		builder.appendQueryParameter("page", String.valueOf(page));
		builder.appendQueryParameter("pagesize", "20");
		builder.appendQueryParameter("timeoffset", String.valueOf(ApplicationPreferences.getTimeZoneOffset()));
		builder.appendQueryParameter("user_std", webService.userService.getUserId());
		String url = builder.build().toString();
		// Always fetch fresh results
		webService.requestQueue.getCache().remove(url);
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		JacksonRequest<EventDetailsData> request = new JacksonRequest<EventDetailsData>(url, EventDetailsData.class,
				responseListener, errorListener, false, dateFormat);
		webService.requestQueue.add(request);
	}

	View footerView;

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getListView().setBackgroundColor(getResources().getColor(R.color.white));
		footerView = getLayoutInflater(savedInstanceState).inflate(R.layout.list_item_stream_status, getListView(), false);
		// The footer goes in before any adapter is set, which older ListView versions require; the
		// adapter is installed only by the first response.
		getListView().addFooterView(footerView);


		loadEvents(searchText, 1);

		// Load more items on scrolling
		getListView().setOnScrollListener(new EventSearchScrollListener(this));
	}
}
