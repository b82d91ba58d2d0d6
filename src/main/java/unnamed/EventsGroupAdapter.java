/*
 * Turns a list of events into day groups for an expandable list, with one child row per event. The
 * constructor does all the grouping. It appends each new day's labels to the fragment's days,
 * weekdays, months and years lists, and builds parallel nested lists of events and start times.
 * Group count and labels are read back from the fragment, so the fragment must reset those lists
 * before each adapter is made. Child clicks open an event's details through the fragment.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.ui.events.EventDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public final class EventsGroupAdapter extends BaseExpandableListAdapter {

	final EventsFragment fragment;
	Activity activity;
	/**
	 * lastDay, lastYear and lastMonth hold the date of the current group while grouping.
	 */
	private String lastDay = "";
	private String lastYear = "";
	private String lastMonth = "";
	private List<EventDetails> events = new ArrayList<EventDetails>();

	/**
	 * Indexed by group, then by child; each child is a one-element list holding a single event.
	 */
	private ArrayList<ArrayList<ArrayList<EventDetails>>> eventsByGroup;

	public EventsGroupAdapter(EventsFragment fragment, Activity activity,
			List<EventDetails> events) {
		super();

		this.fragment = fragment;
		this.activity = activity;
		this.events = events;

		eventsByGroup = new ArrayList<ArrayList<ArrayList<EventDetails>>>();
		fragment.childTimes = new ArrayList<ArrayList<ArrayList<String>>>();

		if (this.events.size() > 0) {

			// Starting at -1 makes the first group opened index 0. childPos is reset to -1 for
			// each group for the same reason.
			int groupPos = -1;
			int childPos = 0;
			for (EventDetails event : this.events) {

				DateParts dateParts = CommonUtils.getDateParts(event.getDate(),
						activity);
				String weekday = dateParts.dayOfWeek;
				String month = dateParts.month;
				String year = dateParts.year;
				String day = dateParts.day;

				// A group starts whenever the day, month or year differs from the previous
				// event's, so only adjacent events share a group. Take events on days A, A, B.
				// Once A has opened group 0 as child 0, the second A event becomes child 1, and B
				// opens group 1 as child 0. This gives eventsByGroup [[[e1],[e2]],[[e3]]] and days
				// [A, B].
				if (lastDay.compareTo(day) != 0 || lastYear.compareTo(year) != 0
						|| lastMonth.compareTo(month) != 0) {
					groupPos++;
					childPos = -1;
					
					lastDay = day;
					lastYear = year;
					lastMonth = month;
					fragment.days.add(lastDay);
					fragment.weekdays.add(weekday);
					fragment.months.add(month);
					fragment.years.add(year);
					eventsByGroup.add(new ArrayList<ArrayList<EventDetails>>());
					fragment.childTimes.add(new ArrayList<ArrayList<String>>());
				}

				childPos++;

				eventsByGroup.get(groupPos).add(new ArrayList<EventDetails>());
				eventsByGroup.get(groupPos).get(childPos).add(event);

				// childTimes mirrors the shape of eventsByGroup, holding each event's start time
				// as a string.
				fragment.childTimes.get(groupPos).add(new ArrayList<String>());
				fragment.childTimes.get(groupPos).get(childPos)
				.add(String.valueOf(event.getStartTime()));
			}

		}

	}

	private String getDayTitle(int groupPosition) {
		return fragment.days.get(groupPosition);
	}

	private ArrayList<EventDetails> getChildEvents(int groupPosition,
			int childPosition) {
		return eventsByGroup.get(groupPosition).get(childPosition);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildEvents(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, as in getGroupId, and hasStableIds reports true for them.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,

	boolean isLastChild, View convertView, ViewGroup parent) {

		// Reads the time from the fragment's childTimes, which the constructor built.
		String time = fragment.childTimes.get(groupPosition).get(childPosition)
				.get(0);

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) fragment.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(
					R.layout.expandablelistview_son_events_pro, null);
		}

		TextView tw_eventTime = (TextView) convertView
				.findViewById(R.id.elv_son_tw_event_time);
		TextView tw_eventName = (TextView) convertView
				.findViewById(R.id.elv_son_tw_event_name);
		tw_eventTime.setText(time + "\n"
				+ fragment.getResources().getString(R.string.events_starts));
		final ArrayList<EventDetails> eventsList = getChildEvents(groupPosition,
				childPosition);

		if (eventsList != null) {
			final EventDetails event = eventsList.get(0);

			convertView.setTag(event);

			tw_eventName.setText(event.getText());

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, EventDetailsActivity.class);
					intent.putExtra("EXTRA_EVENT_DETAILS", event);

					// Started from the fragment with request code 0, so the fragment's
					// onActivityResult reloads the list afterwards.
					fragment.startActivityForResult(intent, 0);
				}
			});
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the number of events on that day.
		return eventsByGroup.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getDayTitle(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Taken from the fragment's days list, which the constructor filled with one entry per
		// group.
		return fragment.days.size();

	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Expands every group as it is drawn, so all groups stay open; parent must be an
	 * ExpandableListView. The labels come from the fragment's parallel lists at this group
	 * position.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		((ExpandableListView) parent).expandGroup(groupPosition);
		String day = getDayTitle(groupPosition);
		String dayWeek = fragment.weekdays.get(groupPosition);
		String month = fragment.months.get(groupPosition);
		String year = fragment.years.get(groupPosition);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) fragment.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(
					R.layout.explandablelistview_group_events_pro, null);
		}

		TextView tw_day = (TextView) convertView
				.findViewById(R.id.elv_group_tw_day);
		TextView tw_dayWeek = (TextView) convertView
				.findViewById(R.id.elv_group_tw_day_week);
		TextView tw_month = (TextView) convertView
				.findViewById(R.id.elv_group_tw_month);
		tw_day.setText(day);
		tw_dayWeek.setText(dayWeek);
		tw_month.setText(month + " " + year);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
