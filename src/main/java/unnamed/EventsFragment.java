/*
 * Loads a user's pro events and shows them in an expandable list grouped by day. The user id comes
 * from the fragment arguments. If the profile is the signed-in user's own and a pro is selected,
 * the options menu offers an action to create an event. The date label lists are reset on each
 * load and then filled by EventsGroupAdapter, which also stores childTimes here, so the two
 * classes share that state. Any activity result reruns the load.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.EventWebService;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.rest.entity.events.EventDetailsData;
import com.lorrevex.aisteps.ui.calendar.CalendarActivity;
import com.lorrevex.aisteps.user.UserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class EventsFragment extends ProgressFragment {
	/**
	 * Argument key under which the user id is expected; onCreate reads it and onCreateView
	 * compares it.
	 */
	public static String userIdKey = "EXTRA_USER_ID";
	@Inject
	Context context;
	@Inject
	private UserService userService;
	
	@Inject
	private EventWebService eventWebService;

	String tag = EventsFragment.class.getCanonicalName();

		@InjectView(R.id.lv_pro_event_details)
		ExpandableListView eventsList;
	
		/**
		 * Parallel lists indexed by group position, filled by EventsGroupAdapter.
		 */
		ArrayList<String> days, weekdays, months, years;

		ArrayList<ArrayList<ArrayList<String>>> childTimes;

		private String userId;

		/**
		 * Every result, whatever its request code, reloads the events by rerunning onViewCreated
		 * on the current view with no saved state.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			onViewCreated(getView(), null);
		
		
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The arguments must be set and must hold the id, because onCreateView calls equals on
			// it.
			userId =getArguments().getString(userIdKey);
		}
		
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			if(userService.isProSelected()){
				final MenuItem addAction = menu.add(context.getString(R.string.create_an_event));
				addAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				addAction.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {

						Intent intent = new Intent(context, CalendarActivity.class);
						// Request code 6; the result reaches onActivityResult, which reloads the
						// list.
						startActivityForResult(intent, 6);

						return false;
					}
				});
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The menu is enabled only when the profile shown is the signed-in user's.
			if(userId.equals(userService.getUserId())){
				this.setHasOptionsMenu(true);
			}
			return inflater.inflate(R.layout.fragment_pro_events, null);
		}

		@Override
		public void onViewCreated(final View view, Bundle savedInstanceState) {
		
			super.onViewCreated(view, savedInstanceState);
			RoboGuice.getInjector(getActivity()).injectViewMembers(this);

			if(getActivity() != null)
				getActivity().setProgressBarIndeterminateVisibility(true);
			// Fresh lists are made before each request. The adapter appends to them, so a reload
			// would otherwise duplicate groups.
			days = new ArrayList<String>();
			months = new ArrayList<String>();
			years = new ArrayList<String>();
			weekdays = new ArrayList<String>();
			

			Response.Listener<EventDetailsData> eventListener = new Response.Listener<EventDetailsData>() {

				@Override
				public void onResponse(EventDetailsData arg0) {
					// The response may arrive after the fragment is detached, and is then dropped.
					if(isAdded()){
						hideProgress();
					EventDetailsData eventDetailsData = arg0;
					
					List<EventDetails> tmpEvents = eventDetailsData
							.getEventDetails();
					if(tmpEvents == null)
						tmpEvents = new ArrayList<EventDetails>();
					// Sorts by EventDetails' natural order, because the adapter groups only
					// consecutive events that share a day.
					Collections.sort(tmpEvents);

					EventsGroupAdapter expEventsAdapter = new EventsGroupAdapter(EventsFragment.this,
							getActivity(), tmpEvents);

					eventsList.setEmptyView(view.findViewById(android.R.id.empty));
					eventsList.setAdapter(expEventsAdapter);
					
				}
				}

			};

			Response.ErrorListener eventError = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Only logs the error; no list or empty view is set.
					hideProgress();
					AppLog.e(tag, "volley error", error);

				}
			};

			eventWebService.getProEventsForUser(userId,eventListener, eventError );
		}
	
}
