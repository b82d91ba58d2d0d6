/*
 * Groups a list of events into per-day sections for an ExpandableListView and renders each event
 * as a clickable row. The constructor walks the events once and opens a new group whenever the
 * day, month or year differs from the previous event. It appends each group's labels to the
 * fragment's days, weekDays, months and years lists, writes start times into the fragment's
 * childTimes, and keeps the events themselves in childEvents. Group and child views read these
 * parallel structures back by index, so they must stay aligned. Tapping a child requests that
 * event's details and, on a non-empty answer, opens the details screen for a result.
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

import java.util.ArrayList;
import java.util.List;

public final class EventsProAdapter extends BaseExpandableListAdapter {
    /**
     * Date parts of the previous event, compared in the constructor to decide when a new day group
     * starts.
     */
    private String lastDay = "";
    private String lastYear = "";
    private String lastMonth = "";
    Activity activity;
    final EventsProFragment fragment;
    private List<EventDetails> events = new ArrayList();
    /**
     * Indexed as [group][child]; each innermost list is created holding exactly one event.
     */
    private ArrayList<ArrayList<ArrayList<EventDetails>>> childEvents;

    public EventsProAdapter(EventsProFragment fragment, Activity context, List<EventDetails> events) {
        super();
        this.fragment = fragment;
        this.activity = context;
        this.events = events;

        childEvents = new ArrayList<ArrayList<ArrayList<EventDetails>>>();
        // childTimes is replaced here, but the four label lists are only appended to, so the
        // fragment must supply fresh empty lists before each new adapter.
        fragment.childTimes = new ArrayList<ArrayList<ArrayList<String>>>();
        if (this.events.size() > 0) {
            // Starts at -1 so that the first new group increments it to index 0; childCount is
            // reset to -1 for the same reason.
            int groupCount = -1;
            int childCount = 0;
            for (EventDetails entity : this.events) {
                DateParts utcr = CommonUtils.getDateParts(entity.getDate(), context);
                String weekDay = utcr.dayOfWeek;
                String onlyMonth = utcr.month;
                String year = utcr.year;
                String day = utcr.day;
                // Only events next to each other in the list can share a group. For example,
                // events on 3 Mar 09:00, 3 Mar 14:00 and 4 Mar 10:00 give group 0 with children 0
                // and 1, and group 1 with child 0. The weekday is not compared.
                if (lastDay.compareTo(day) != 0 || lastYear.compareTo(year) != 0 || lastMonth.compareTo(onlyMonth) != 0) {
                    groupCount++;
                    childCount = -1;
                    lastDay = day;
                    lastYear = year;
                    lastMonth = onlyMonth;
                    this.fragment.days.add(lastDay);
                    this.fragment.weekDays.add(weekDay);
                    this.fragment.months.add(onlyMonth);
                    this.fragment.years.add(year);
                    childEvents.add(new ArrayList<ArrayList<EventDetails>>());
                    this.fragment.childTimes.add(new ArrayList<ArrayList<String>>());
                }
                childCount++;
                // Each event gets its own child slot, plus a matching childTimes slot at the same
                // indexes, so getChildView can read element 0 of both.
                childEvents.get(groupCount).add(new ArrayList<EventDetails>());
                childEvents.get(groupCount).get(childCount).add(entity);
                this.fragment.childTimes.get(groupCount).add(new ArrayList<String>());
                this.fragment.childTimes.get(groupCount).get(childCount).add(String.valueOf(entity.getStartTime()));
            }
        }
    }

    private String getDay(int day) {
        return (String) this.fragment.days.get(day);
    }

    private final ArrayList<EventDetails> getChildEvents(int day, int childPosition) {
        return (ArrayList<EventDetails>) this.childEvents.get(day).get(childPosition);
    }

    @Override
    public final View getChildView(int groupPosition,
                                   int childPosition, boolean isLastChild, View convertView,
                                   ViewGroup parent) {
        // The start time as text, stored in the constructor at the same group and child indexes.
        final String time = this.fragment.childTimes.get(groupPosition).get(childPosition).get(0);
        // Reuses a recycled row when one is given, and inflates a new one without a parent
        // otherwise.
        if (convertView == null) {
            convertView = ((LayoutInflater) this.fragment.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.expandablelistview_son_events_pro,
                            null);
        }
        TextView elvTwTime = (TextView) convertView
                .findViewById(R.id.elv_son_tw_event_time);
        TextView elvTwson = (TextView) convertView
                .findViewById(R.id.elv_son_tw_event_name);
        elvTwTime.setText(time + "\n" + fragment.getResources().getString(R.string.events_starts));
        ArrayList<EventDetails> eventsList = getChildEvents(groupPosition, childPosition);
        if (eventsList != null) {
            final EventDetails details = eventsList.get(0);
            // The tag holds the event itself, while getChild returns its one-element list.
            convertView.setTag(eventsList.get(0));

            elvTwson.setText(details.getText());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Requests fresh details by the event's key and uses only the first entry
                    // returned; an empty or null list does nothing.
                    fragment.eventWebService.getEventDetails(String.valueOf(details.getEventPk()),
                            new Response.Listener<EventDetailsData>() {
                                @Override
                                public void onResponse(EventDetailsData eventDetailsData) {
                                    List<EventDetails> events = eventDetailsData.getEventDetails();
                                    if (events != null && events.size() > 0) {
                                        EventDetails details = events.get(0);

                                        if (details != null) {
                                            Intent eventDetailsIntent = new Intent(activity, EventDetailsActivity.class);
                                            eventDetailsIntent.putExtra("EXTRA_EVENT_DETAILS", details);
                                            // Started from the fragment so that the result reaches
                                            // EventsProFragment.onActivityResult, which reloads
                                            // the list.
                                            fragment.startActivityForResult(eventDetailsIntent, EventsProFragment.REQUEST_CODE_EVENT_DETAILS);
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // On failure the error is only logged, and no screen opens.
                                    AppLog.error(fragment.tag, "volleyError", volleyError);
                                }
                            }
                    );
                }
            });
        }
        return convertView;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        // The number of events that fall on this day.
        return this.childEvents.get(groupPosition).size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return getDay(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        // The fragment's days list holds one entry per group, so its size is the group count.
        return this.fragment.days.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Expands each group as soon as it is drawn, so every day's events show without a tap. The
     * labels come from the fragment lists at the same group index.
     */
    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded,
                                   View convertView, ViewGroup parent) {
        ((ExpandableListView) parent).expandGroup(groupPosition);
        String day = getDay(groupPosition);
        String weekDay = fragment.weekDays.get(groupPosition);
        String month = fragment.months.get(groupPosition);
        String year = fragment.years.get(groupPosition);

        if (convertView == null) {
            convertView = ((LayoutInflater) this.fragment.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.explandablelistview_group_events_pro,
                            null);
        }
        TextView elvTwDay = (TextView) convertView
                .findViewById(R.id.elv_group_tw_day);
        TextView elvTwDayWeek = (TextView) convertView
                .findViewById(R.id.elv_group_tw_day_week);
        TextView elvTwDayMont = (TextView) convertView
                .findViewById(R.id.elv_group_tw_month);
        elvTwDay.setText(day);
        elvTwDayWeek.setText(weekDay);
        elvTwDayMont.setText(month + " " + year);

        return convertView;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition,
                                           int childPosition) {
        return true;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        // Returns the child's one-element list, not the event itself.
        return getChildEvents(groupPosition, childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // The id is the position within its group.
        return childPosition;
    }

}
