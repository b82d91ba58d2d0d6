/*
 * Shows one professional's events for a given user in an expandable list. onCreate reads the user
 * id and a display title from the starting intent, prepares empty lists and asks the event web
 * service for that user's events. The success callback sorts the returned events and hands them to
 * the events adapter, which reaches this instance's lists, context and web service through the
 * static accessors. The error callback reports and logs the failure.
 */
package com.lorrevex.aisteps.ui.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.EventWebService;
import com.lorrevex.aisteps.rest.entity.events.EventDetailsData;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.inject.ContentView;
import unnamed.AppLog;
import unnamed.ProfessionalEventsAdapter;

@ContentView(R.layout.activity_events_for_pro)
public class EventsOfProfessionalActivity extends BaseRoboFragmentActivity {
    ExpandableListView eventDetailsList;
    @Inject
    private EventWebService eventWebService;
    private ArrayList<String> eventTitles;
    private ArrayList<String> eventDates;
    private ArrayList<String> eventLocations;
    private ArrayList<String> eventIds;
    /**
     * Nested lists of grouped start times; this stays null until setGroupedEvents assigns it,
     * because onCreate never creates it.
     */
    private ArrayList<ArrayList<ArrayList<String>>> groupedEvents;

    private Context activityContext;

    public String TAG = EventsOfProfessionalActivity.class.getCanonicalName();
    /**
     * Intent extra keys the caller sets: EXTRA_USERID picks whose events are requested, and
     * EXTRA_DISPLAY is the text shown in the title view above the list.
     */
    public static String EXTRA_USERID = "EXTRA_USERID";
    public static String EXTRA_DISPLAY = "EXTRA_DISPLAY";

    /**
     * These static accessors let the events adapter read and fill the private lists of a given
     * instance: one entry per day group (day number, weekday, month, year) and the grouped start
     * times.
     */
    public static ArrayList<String> getEventTitles(EventsOfProfessionalActivity activity) {
        return activity.eventTitles;
    }

    public static ArrayList<String> getEventDates(EventsOfProfessionalActivity activity) {
        return activity.eventDates;
    }

    public static ArrayList<String> getEventLocations(EventsOfProfessionalActivity activity) {
        return activity.eventLocations;
    }

    public static ArrayList<String> getEventIds(EventsOfProfessionalActivity activity) {
        return activity.eventIds;
    }

    public static ArrayList<ArrayList<ArrayList<String>>> getGroupedEvents(EventsOfProfessionalActivity activity) {
        return activity.groupedEvents;
    }

    public static void setGroupedEvents(EventsOfProfessionalActivity activity, ArrayList<ArrayList<ArrayList<String>>> groupedEvents) {
        activity.groupedEvents = groupedEvents;
    }

    public static Context getActivityContext(EventsOfProfessionalActivity activity) {
        return activity.activityContext;
    }

    public static EventWebService getEventWebService(EventsOfProfessionalActivity activity) {
        return activity.eventWebService;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner runs until the success callback below turns it off; the error callback does
        // not switch it off here.
        setProgressBarIndeterminateVisibility(true);
        getActionBar().setTitle(getString(R.string.title_activity_contact_user_events));
        // Kept for the adapter through getActivityContext; it is the base context, not the
        // activity instance.
        activityContext = getBaseContext();
        final Intent startingIntent = getIntent();
        final String userId = startingIntent.getStringExtra(EXTRA_USERID);
        final String title = startingIntent.getStringExtra(EXTRA_DISPLAY);
        // The four lists must exist before the request is issued, because the adapter built in the
        // callback reads and fills them through the accessors.
        eventTitles = new ArrayList<String>();
        eventLocations = new ArrayList<String>();
        eventIds = new ArrayList<String>();
        eventDates = new ArrayList<String>();
        eventDetailsList = (ExpandableListView) findViewById(R.id.lv_pro_event_details);
        TextView eventTitleTextView = (TextView) findViewById(R.id.tw_pro_events_details);

        eventTitleTextView.setText(title);
        eventWebService.getProEventsForUser(userId, new Response.Listener<EventDetailsData>() {
            @Override
            public void onResponse(EventDetailsData eventDetailsData) {

                EventsOfProfessionalActivity.this.setProgressBarIndeterminateVisibility(false);
                List eventDetails = eventDetailsData.getEventDetails();
                // A missing event list is treated as empty, so the adapter is still set and the
                // list simply shows no groups.
                if (eventDetails == null) {
                    eventDetails = new ArrayList();
                }
                // Sorts by the elements' natural ordering, so every event must be Comparable; the
                // raw List type means this is not checked at compile time and a non-comparable
                // element would throw here.
                Collections.sort(eventDetails);
                // The activity fills both of the first two adapter arguments.
                ProfessionalEventsAdapter adapter = new ProfessionalEventsAdapter(EventsOfProfessionalActivity.this, EventsOfProfessionalActivity.this, eventDetails);
                eventDetailsList.setAdapter(adapter);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // handleRequestError comes from the base activity; the Volley error is then logged
                // under this class's TAG.
                handleRequestError();
                AppLog.logError(TAG, "volleyError", volleyError);
            }
        });


    }

}
