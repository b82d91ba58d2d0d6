/*
 * Shows one user's events grouped by day. onViewCreated resets the day label lists and builds a
 * request URL for the user ID read in onCreate. It then drops any cached response for that URL and
 * queues a Jackson request. The response handler sorts the events and installs a new
 * EventsProAdapter, which refills the label lists and childTimes. Any activity result calls
 * onViewCreated again, which reloads the whole list. The adapter reads the package-visible fields,
 * the injected context and the web service directly.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.rest.EventWebService;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.rest.entity.events.EventDetailsData;
import com.lorrevex.aisteps.user.UserService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import roboguice.RoboGuice;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class EventsProFragment extends RoboFragment {
    String tag = EventsProFragment.class.getCanonicalName();
    /**
     * days, months, years and weekDays hold one entry per day group, filled by the adapter and
     * aligned by index.
     */
    ArrayList<String> days;
    ArrayList<String> months;
    ArrayList<String> years;
    ArrayList<String> weekDays;
    /**
     * Indexed as [group][child][0]; each entry holds the event's start time as text.
     */
    ArrayList<ArrayList<ArrayList<String>>> childTimes;
    @InjectView(R.id.lv_pro_event_details)
    ExpandableListView eventsList;
    @Inject
    Context context;
    @Inject
    EventWebService eventWebService;
    @Inject
    private UserService userService;
    private String userId;
    public static String userIdExtra = "EXTRA_USER_ID";
    public static int REQUEST_CODE_EVENT_DETAILS = 1;

    /**
     * Any result, from any request code, reruns the load using the current view and no saved
     * state.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onViewCreated(this.getView(), null);
    }

    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        // Requires arguments carrying userIdExtra; if getArguments() returns null, this line
        // throws a NullPointerException.
        userId = this.getArguments().getString(userIdExtra);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pro_events, null);
    }

    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the @InjectView field eventsList from the fragment's view.
        RoboGuice.getInjector(getActivity()).injectViewMembers(this);
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setProgressBarIndeterminateVisibility(true);
        }

        // Fresh lists are made on every load because the adapter only appends to them.
        days = new ArrayList<String>();
        months = new ArrayList<String>();
        years = new ArrayList<String>();
        weekDays = new ArrayList<String>();

        Response.Listener<EventDetailsData> listener = new Response.Listener<EventDetailsData>() {
            @Override
            public void onResponse(EventDetailsData eventsData) {
                // Skips the response if the fragment is no longer attached to an activity.
                if (isAdded()) {
                    if (activity != null) {
                        activity.setProgressBarIndeterminateVisibility(false);
                    }
                    List<EventDetails> events = eventsData.getEventDetails();
                    // A null list is treated as empty, so the adapter gets zero groups and the
                    // empty view shows.
                    if (events == null) {
                        events = new ArrayList<EventDetails>();
                    }
                    // Sorts by the natural order of EventDetails, because the adapter merges only
                    // adjacent events with equal dates.
                    Collections.sort(events);
                    EventsProAdapter eventsProAdapterNew = new EventsProAdapter(EventsProFragment.this, getActivity(), events);
                    eventsList.setEmptyView(view.findViewById(android.R.id.empty));
                    eventsList.setAdapter(eventsProAdapterNew);

                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppLog.error(tag, "volleyError", volleyError);
                // On error the load only logs and hides the progress indicator; the current list
                // stays as it is.
                if (getActivity() != null) {
                    getActivity().setProgressBarIndeterminateVisibility(false);
                }
            }

        };

        Uri.Builder builder = Uri.parse("https://events.example/rest/event.php").buildUpon();
        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("api_version", "5");
        builder.appendQueryParameter("timeoffset", String.valueOf(ApplicationPreferences.getTimeZoneOffset()));
        builder.appendQueryParameter("user", userId);
        builder.appendQueryParameter("type", "std");
        String url = builder.build().toString();
        // always fetch a fresh list instead of a cached response
        eventWebService.requestQueue.getCache().remove(url);
        AppLog.logValue("getStdSubscribedEvents url", url);
        // The day/month/year pattern is handed to the request and fixed to Locale.US.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        JacksonRequest<EventDetailsData> request = new JacksonRequest<EventDetailsData>(url, EventDetailsData.class,
                listener, errorListener, false, dateFormat);
        eventWebService.requestQueue.add(request);

    }
}
