/*
 * Turns a list of events into an expandable list with one group per calendar day and one child per
 * event. The constructor walks the events once and starts a new group whenever day or year differs
 * from the previous event's. It fills parallel per-group lists kept on the
 * EventsOfProfessionalActivity: day, weekday, month and year labels, plus nested start-time
 * strings. The view methods read those activity lists by group and child position, and clicking a
 * child fetches the event's full details from the server before opening EventDetailsActivity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.rest.entity.events.EventDetailsData;
import com.lorrevex.aisteps.ui.events.EventDetailsActivity;
import com.lorrevex.aisteps.ui.events.EventsOfProfessionalActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for building the ExpandableListView items
 *
 */
public final class ProfessionalEventsAdapter extends BaseExpandableListAdapter {

    /**
     * Input order decides the grouping, since each event is compared only with the group before
     * it; same-day events that are not adjacent land in separate groups.
     */
    private List<EventDetails> events = new ArrayList<EventDetails>();
    /** comparison values for generating groups */
    private String currentDay = "", currentYear = "";

    Activity context;

    /** contain all the children of th groups, that's day*/
    private ArrayList<ArrayList<ArrayList<EventDetails>>> childrenByGroup;

    final EventsOfProfessionalActivity activity;


    public ProfessionalEventsAdapter(EventsOfProfessionalActivity activity, Activity context, List<EventDetails> events) {
        super();
        this.activity = activity;
        this.context = context;
        this.events = events;
        this.childrenByGroup = new ArrayList<ArrayList<ArrayList<EventDetails>>>();

        // Only the nested start-time list is replaced here; the title, weekday, month and year
        // lists on the activity are appended to as they stand.
        EventsOfProfessionalActivity.setGroupedEvents(activity, new ArrayList());

		/*
		 * generate groups and children
		 * Events are grouped by day
		 */
        int i = -1;// group's index
        int j = -1;// children's index
        if (this.events.size() > 0) {
            for (EventDetails event : this.events) {
                // DateParts splits the date into day, weekday, month and year strings.
                DateParts dp = CommonUtils.getDateParts(event.getDate(), activity);

                // day of the week
                String dateLabel = dp.dayOfWeek;
                String location  = dp.month;
                String eveId  = dp.year;
                String day = dp.day;

                // new day
                if (currentDay.compareTo(day) != 0 || currentYear.compareTo(eveId) != 0) {
                    ++i;
                    j = -1;
                    currentDay = day;
                    currentYear = eveId;
                    // These four lists stay index-aligned with childrenByGroup; the ids list
                    // receives the year and the locations list the month.
                    EventsOfProfessionalActivity.getEventTitles(activity).add(currentDay);
                    EventsOfProfessionalActivity.getEventDates(activity).add(dateLabel);
                    EventsOfProfessionalActivity.getEventLocations(activity).add(location);
                    EventsOfProfessionalActivity.getEventIds(activity).add(eveId);
                    this.childrenByGroup.add(new ArrayList<ArrayList<EventDetails>>());
                    EventsOfProfessionalActivity.getGroupedEvents(activity).add(new ArrayList());
                }

                // j counts children within the current group and was reset to -1 when the group
                // opened, so the first child is 0.
                ++j;
                this.childrenByGroup.get(i).add(new ArrayList<EventDetails>());
                // The nested groupedEvents mirrors childrenByGroup, holding the start time as a
                // string at [group][child][0].
                this.childrenByGroup.get(i).get(j).add(event);
                ((ArrayList) EventsOfProfessionalActivity.getGroupedEvents(activity).get(i)).add(new ArrayList());
                ((ArrayList) ((ArrayList) EventsOfProfessionalActivity.getGroupedEvents(activity).get(i)).get(j))
                        .add(String.valueOf(event.getStartTime()));
            }
        }

    }

    /**
     * Get the day name
     */
    private String getDayLabel(final int groupPosition) {
        // Returns the day string stored as the group title.
        return (String) EventsOfProfessionalActivity.getEventTitles(activity).get(groupPosition);
    }

    /**
     * Get the {@link EventDetails} List of the corresponding child in the group
     */
    private ArrayList<EventDetails> getChildEvents(final int groupPosition, final int childPosition) {
        return this.childrenByGroup.get(groupPosition).get(childPosition);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        return getChildEvents(groupPosition, childPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // Ids are positions, so they change if the event list changes.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             final boolean isLastChild, View convertView, ViewGroup parent) {

        // The start time saved by the constructor for this child.
        final String children = (String) ((ArrayList) ((ArrayList) EventsOfProfessionalActivity.getGroupedEvents(activity)
                .get(groupPosition)).get(childPosition)).get(0);

        // Recycled rows keep their inflated layout; only the text and click listener are set
        // again.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) EventsOfProfessionalActivity.getActivityContext(activity)
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandablelistview_son_events_pro, null);
        }

        TextView timeView = (TextView) convertView.findViewById(R.id.elv_son_tw_event_time);
        TextView nameView = (TextView) convertView.findViewById(R.id.elv_son_tw_event_name);

        timeView.setText(children + "\n" + activity.getResources().getString(R.string.events_starts));


        final ArrayList<EventDetails> childEvents = getChildEvents(groupPosition, childPosition);
        if (childEvents != null) {
            // Each child list holds one event, so the first is the event for this row; it is also
            // stored as the view's tag.
            final EventDetails details = childEvents.get(0);
            convertView.setTag(details);

            nameView.setText(details.getText());

            // loads the full event details and opens them
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap requests details by the event's primary key; nothing is cached
                    // here.
                    EventsOfProfessionalActivity.getEventWebService(activity).getEventDetails(String.valueOf(details.getEventPk()),new Response.Listener<EventDetailsData>() {
                        @Override
                        public void onResponse(EventDetailsData response) {
                           List<EventDetails> details = response.getEventDetails();
                            if (details != null && details.size() > 0) {

                                // Only the first returned detail is opened; an empty or null list
                                // does nothing.
                                final EventDetails d = details.get(0);
                                if (d != null) {
                                    // Started from the context activity, with the detail object
                                    // under EXTRA_EVENT_DETAILS.
                                    Intent intent = new Intent(context, EventDetailsActivity.class);
                                    intent.putExtra("EXTRA_EVENT_DETAILS", d);
                                    context.startActivity(intent);
                                }
                            }
                        }
                    },new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures are only logged, and the user sees no change.
                            AppLog.error(activity.TAG,"volleyError",error);
                        }
                    });
                }
            });
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // Throws IndexOutOfBoundsException for a group position past the built groups.
        return this.childrenByGroup.get(groupPosition).size();
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return getDayLabel(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Group count comes from the activity's title list, not childrenByGroup, so both must stay
        // the same length.
        return EventsOfProfessionalActivity.getEventTitles(activity).size();
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    /**
     * Every group is expanded as it is drawn, so the list always shows all children and collapsing
     * does not stick.
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
                             final ViewGroup parent) {
        ((ExpandableListView) parent).expandGroup(groupPosition);
        String ele_group_day = getDayLabel(groupPosition);
        String ele_group_day_week = (String) EventsOfProfessionalActivity.getEventDates(activity).get(groupPosition);//this is day of the week
        String ele_group_tw_month = (String) EventsOfProfessionalActivity.getEventLocations(activity).get(groupPosition);// month
        String ele_group_tw_year = (String) EventsOfProfessionalActivity.getEventIds(activity).get(groupPosition);// year

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) EventsOfProfessionalActivity.getActivityContext(activity)
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.explandablelistview_group_events_pro, null);
        }

        TextView elv_group_tw_day = (TextView) convertView.findViewById(R.id.elv_group_tw_day);
        TextView elv_group_tw_day_week = (TextView) convertView.findViewById(R.id.elv_group_tw_day_week);
        TextView elv_group_tw_month = (TextView) convertView.findViewById(R.id.elv_group_tw_month);

        elv_group_tw_day.setText(ele_group_day);// day
        elv_group_tw_day_week.setText(ele_group_day_week);// day of the week
        // Month and year share one text view, joined by a space.
        elv_group_tw_month.setText(ele_group_tw_month + " " + ele_group_tw_year);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }

}
