package com.lorrevex.aisteps.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.ui.calendar.CalendarActivity;
import com.lorrevex.aisteps.ui.events.EventDetailsActivity;
import com.lorrevex.aisteps.ui.events.ProfessionalCreateEventActivity;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import backend.Backend;
import backend.CategoryRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.EventCalendarAdapter;

/** The calendar of the professional's own events: the month grid, a day's events, a new event. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private Backend backend;
    private Map<String, String> pro;
    private String service;
    private CalendarActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        CategoryRoutes catalog = CategoryRoutes.of(backend);
        pro = LoggedIn.account(backend, "Pia", true);
        service = catalog.addService(pro.get("user"), catalog.addCategory(0, "Health"), "Yoga");
        Catalog.postEvent(backend, pro.get("user"), service, "Evening flow", Catalog.day(0), "2200", "2300", "0");
        LoggedIn.as(pro, true);
        activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        grid = (GridView) activity.findViewById(R.id.calendar);
        TestSupport.idleUntil(() -> grid.getAdapter() != null && dayCell(LocalDate.now().getDayOfMonth())
                .getCompoundDrawables()[3] != null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The cell of a day of the shown month (not a grey day of the months around it). */
    private Button dayCell(int day) {
        return dayCell(day, null);
    }

    /** The same, drawn into a row the grid hands back for reuse when reused is not null. */
    private Button dayCell(int day, View reused) {
        EventCalendarAdapter adapter = (EventCalendarAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount() - 7; i++) {
            String label = (String) adapter.getItem(i);
            if (label.startsWith(day + "-") && !label.contains("-GREY-")) {
                return (Button) adapter.getView(i + 7, reused, grid).findViewById(R.id.calendar_day_gridcell);
            }
        }
        throw new AssertionError("no cell for day " + day);
    }

    private DialogFragment dayDialog() {
        activity.getSupportFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("eventsDialog");
    }

    @Test
    public void dayWithEventsOpensItsEventsAndAnEventItsDetails() throws Exception {
        int today = LocalDate.now().getDayOfMonth();
        dayCell(today).performClick();

        AlertDialog dialog = (AlertDialog) dayDialog().getDialog();
        assertEquals(1, dialog.getListView().getCount());
        dialog.getListView().performItemClick(null, 0, 0);
        Intent details = LoggedIn.started(EventDetailsActivity.class);
        assertEquals("Evening flow", ((EventDetails) details.getSerializableExtra("EXTRA_EVENT_DETAILS")).getName());

        // A professional can add another event on that day from there.
        dayCell(today).performClick();
        ((AlertDialog) dayDialog().getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Catalog.day(0), LoggedIn.started(ProfessionalCreateEventActivity.class).getStringExtra("EXTRA_DATE"));
    }

    @Test
    public void daySelectionHighlightsTheDayAndOpensNothingForAnEmptyDay() {
        int empty = LocalDate.now().getDayOfMonth() == 1 ? 2 : 1;
        Button cell = dayCell(empty);
        cell.performClick();
        assertNull(dayDialog());
        assertEquals(android.graphics.Color.WHITE, cell.getCurrentTextColor());

        assertEquals(1, daysWithEvents());
        // A row reused from the day with events shows no dot for the empty day.
        View reused = (View) dayCell(LocalDate.now().getDayOfMonth()).getParent();
        assertNull(dayCell(empty, reused).getCompoundDrawables()[3]);
        activity.findViewById(R.id.nextMonth).performClick();
        assertEquals(0, daysWithEvents());
    }

    private int daysWithEvents() {
        EventCalendarAdapter adapter = (EventCalendarAdapter) grid.getAdapter();
        int count = 0;
        for (int i = 7; i < adapter.getCount(); i++) {
            if (((Button) adapter.getView(i, null, grid).findViewById(R.id.calendar_day_gridcell)).getCompoundDrawables()[3] != null) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void marchOfALeapYearStartsAfterFebruary29AndItsGreyDaysOpenNothing() throws Exception {
        YearMonth march = YearMonth.now();
        while (march.getMonthValue() != 3 || !march.isLeapYear() || march.atDay(1).getDayOfWeek() == DayOfWeek.MONDAY) {
            march = march.plusMonths(1);
        }
        Catalog.postEvent(backend, pro.get("user"), service, "Leap flow",
                march.atDay(29).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), "0900", "1000", "0");
        activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        grid = (GridView) activity.findViewById(R.id.calendar);
        TestSupport.idleUntil(() -> grid.getAdapter() != null);
        for (YearMonth shown = YearMonth.now(); shown.isBefore(march); shown = shown.plusMonths(1)) {
            activity.findViewById(R.id.nextMonth).performClick();
        }

        EventCalendarAdapter adapter = (EventCalendarAdapter) grid.getAdapter();
        int first = 0;
        while (((String) adapter.getItem(first)).contains("-GREY-")) {
            first++;
        }
        assertTrue((String) adapter.getItem(first - 1), ((String) adapter.getItem(first - 1)).startsWith("29-GREY-"));
        // February 29 opens nothing, though March 29 has an event.
        ((Button) adapter.getView(first - 1 + 7, null, grid).findViewById(R.id.calendar_day_gridcell)).performClick();
        assertNull(dayDialog());
        dayCell(29).performClick();
        assertNotNull(dayDialog());
    }

    @Test
    public void longPressCreatesAnEventOnThatDayAndLaterTapsStillWork() throws Exception {
        LocalDate day = LocalDate.now();
        Button cell = dayCell(day.getDayOfMonth());
        cell.performLongClick();
        Intent create = LoggedIn.started(ProfessionalCreateEventActivity.class);
        assertEquals(Catalog.day(0), create.getStringExtra("EXTRA_DATE"));

        // The click that ends the long press is ignored; the next tap opens the day.
        cell.performClick();
        assertNull(dayDialog());
        cell.performClick();
        assertNotNull(dayDialog());
    }
}
