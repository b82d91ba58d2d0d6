package com.lorrevex.aisteps.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.ui.calendar.CalendarActivity;
import com.lorrevex.aisteps.ui.events.EventDetailsActivity;
import com.lorrevex.aisteps.ui.events.ProfessionalCreateEventActivity;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.CategoryRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.EventCalendarAdapter;

/** A professional creates and updates events with the event form. */
@RunWith(RobolectricTestRunner.class)
public class CreateEventTest {

    private Backend backend;
    private CategoryRoutes catalog;
    private Map<String, String> pro;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        catalog = CategoryRoutes.of(backend);
        pro = LoggedIn.account(backend, "Pia", true);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void eventCreatedFromTheCalendarShowsOnItsDay() throws Exception {
        catalog.addService(pro.get("user"), catalog.addCategory(0, "Health"), "Yoga");
        LoggedIn.as(pro, true);
        ActivityController<CalendarActivity> calendar = Robolectric.buildActivity(CalendarActivity.class).setup();
        GridView grid = (GridView) calendar.get().findViewById(R.id.calendar);
        TestSupport.idleUntil(() -> grid.getAdapter() != null);
        EventCalendarAdapter adapter = (EventCalendarAdapter) grid.getAdapter();
        String today = String.valueOf(LocalDate.now().getDayOfMonth());
        int position = 7;
        while (!((String) adapter.getItem(position - 7)).startsWith(today + "-")
                || ((String) adapter.getItem(position - 7)).contains("-GREY-")) {
            position++;
        }
        adapter.getView(position, null, grid).findViewById(R.id.calendar_day_gridcell).performLongClick();

        ProfessionalCreateEventActivity form = EventForm.open(LoggedIn.started(ProfessionalCreateEventActivity.class));
        EventForm.fill(form, "Late flow", 22, 23, "3");
        assertEquals("22:30", ((TextView) form.findViewById(R.id.prof_event_starts_at_tv)).getText().toString());
        EventForm.submit(form);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        List<Integer> events = catalog.eventPks();
        assertEquals(1, events.size());
        Map<String, String> saved = catalog.event(events.get(0)).fields;
        assertEquals("Late flow", saved.get("name"));
        assertEquals("3", saved.get("price"));

        // Back on the calendar, the day shows an event dot.
        calendar.pause().resume();
        int day = position;
        BooleanSupplier dot = () -> ((Button) grid.getAdapter().getView(day, null, grid)
                .findViewById(R.id.calendar_day_gridcell)).getCompoundDrawables()[3] != null;
        TestSupport.idleUntil(dot);
        assertTrue(dot.getAsBoolean());
    }

    @Test
    public void professionalUpdatesOwnEvent() throws Exception {
        String service = catalog.addService(pro.get("user"), catalog.addCategory(0, "Health"), "Yoga");
        int event = Catalog.postEvent(backend, pro.get("user"), service, "Morning flow", Catalog.day(2), "0930", "1000", "0");
        LoggedIn.as(pro, true);
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity.class).putExtra("EXTRA_EVENT_PK", event))
                .setup().get();
        TestSupport.idleUntil(() -> ((TextView) details.findViewById(R.id.event_detail_name)).getText().length() > 0);
        shadowOf(details).clickMenuItem(1);

        Intent edit = LoggedIn.started(ProfessionalCreateEventActivity.class);
        ProfessionalCreateEventActivity form = EventForm.open(edit);
        EditText name = (EditText) form.findViewById(R.id.prof_event_name_et);
        assertEquals("Morning flow", name.getText().toString());
        // The picker opens on the stored start, so confirming it keeps the time.
        EventForm.pickTime(form, R.id.prof_event_starts_at_rl, -1, 0);
        assertEquals("09:30", ((TextView) form.findViewById(R.id.prof_event_starts_at_tv)).getText().toString());
        // A new start time offers the billing choices afresh.
        ((Spinner) form.findViewById(R.id.prof_event_service_billing_spinner)).setSelection(1);
        name.setText("Morning flow, longer");
        EventForm.pickTime(form, R.id.prof_event_ends_at_rl, 11, 0);
        EventForm.submit(form);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(1, catalog.eventPks().size());
        assertEquals("Morning flow, longer", catalog.event(event).fields.get("name"));

        // The details screen reloads the event when the form reports back.
        shadowOf(details).receiveResult(edit, Activity.RESULT_OK, null);
        TextView shownName = (TextView) details.findViewById(R.id.event_detail_name);
        TestSupport.idleUntil(() -> shownName.getText().toString().endsWith("longer"));
        assertEquals("Morning flow, longer", shownName.getText().toString());
    }

    @Test
    public void formRefusesWrongTimesMissingServiceAndServerRules() throws Exception {
        LoggedIn.as(pro, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfessionalCreateEventActivity.class)
                .putExtra("EXTRA_DATE", Catalog.day(1)).putExtra("EXTRA_USER", pro.get("user"));
        // No services yet: only the placeholder can be chosen.
        ProfessionalCreateEventActivity form = EventForm.open(intent);
        assertEquals(1, ((Spinner) form.findViewById(R.id.prof_event_service_spinner)).getAdapter().getCount());
        EventForm.fill(form, "Nothing", 10, 11, "1");
        EventForm.submit(form);
        assertEquals(form.getString(R.string.please_choose_service), ShadowToast.getTextOfLatestToast());

        catalog.addService(pro.get("user"), catalog.addCategory(0, "Health"), "Yoga");
        form = EventForm.open(intent);
        EventForm.fill(form, "Backwards", 11, 10, "1");
        ShadowToast.reset();
        EventForm.submit(form);
        assertEquals(form.getString(R.string.time2_less_than_time1), ShadowToast.getTextOfLatestToast());

        EventForm.fill(form, "Dear", 10, 11, "1001");
        ShadowToast.reset();
        EventForm.submit(form);
        assertEquals(form.getString(R.string.price_limit_message), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(catalog.eventPks().isEmpty());
    }
}
