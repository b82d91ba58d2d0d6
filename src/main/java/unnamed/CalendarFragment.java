package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.rest.EventWebService;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.rest.entity.events.EventDetailsData;
import com.lorrevex.aisteps.ui.calendar.CalendarWidget;
import com.lorrevex.aisteps.user.UserService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import roboguice.fragment.RoboFragment;

/**
 * The signed-in user's own events on a month calendar. The events are fetched each time the
 * screen shows (so events created from it appear on return); moving to another month shows that
 * month's events from the list.
 */
public class CalendarFragment extends RoboFragment implements PairChangeListener {

    private static final String TAG = CalendarFragment.class.getSimpleName();

    @Inject
    private EventWebService eventWebService;

    @Inject
    private UserService userService;

    private CalendarWidget calendarWidget;

    private List<EventDetails> events = new ArrayList<EventDetails>();

    /** The displayed month, 1-based, and its year. */
    private int month;
    private int year;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        calendarWidget = new CalendarWidget(getActivity(), null);
        calendarWidget.listener = this;
        Calendar now = Calendar.getInstance();
        month = now.get(Calendar.MONTH) + 1;
        year = now.get(Calendar.YEAR);
        return calendarWidget;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadEvents();
    }

    private void loadEvents() {
        getActivity().setProgressBarIndeterminateVisibility(true);
        eventWebService.getProEventsForUser(userService.getUserId(), new Response.Listener<EventDetailsData>() {
            @Override
            public void onResponse(EventDetailsData response) {
                if (!isAdded()) {
                    return;
                }
                getActivity().setProgressBarIndeterminateVisibility(false);
                events = response != null && response.getEventDetails() != null
                        ? response.getEventDetails() : new ArrayList<EventDetails>();
                showMonth();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error(TAG, "getProEventsForUser", error);
                if (isAdded()) {
                    getActivity().setProgressBarIndeterminateVisibility(false);
                    showMonth();
                }
            }
        });
    }

    /**
     * The grid marks events by day of month only, so it is given just the displayed month's.
     */
    private void showMonth() {
        List<EventDetails> monthEvents = new ArrayList<EventDetails>();
        Calendar cal = Calendar.getInstance();
        for (EventDetails event : events) {
            if (event.getDate() != null) {
                cal.setTime(event.getDate());
                if (cal.get(Calendar.MONTH) + 1 == month && cal.get(Calendar.YEAR) == year) {
                    monthEvents.add(event);
                }
            }
        }
        calendarWidget.loadEvents(monthEvents);
    }

    /** The previous month is shown. */
    @Override
    public void onFirstChanged(int month, int year) {
        this.month = month;
        this.year = year;
        showMonth();
    }

    /** The next month is shown. */
    @Override
    public void onSecondChanged(int month, int year) {
        this.month = month;
        this.year = year;
        showMonth();
    }
}
