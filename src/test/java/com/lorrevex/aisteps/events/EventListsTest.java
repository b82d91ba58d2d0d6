package com.lorrevex.aisteps.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.ui.contacts.ProfessionalDetailsActivity;
import com.lorrevex.aisteps.ui.events.EventDetailsActivity;
import com.lorrevex.aisteps.ui.profile.std.UserProfileDetailsActivity;

import java.util.Map;

import backend.Backend;
import backend.CategoryRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.EventsFragment;
import unnamed.EventsProFragment;

/** A professional's events on the profile, and the events a standard user has booked. */
@RunWith(RobolectricTestRunner.class)
public class EventListsTest {

    private Backend backend;
    private CategoryRoutes catalog;
    private Map<String, String> pro;
    private Map<String, String> sam;
    private int first;
    private int second;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        catalog = CategoryRoutes.of(backend);
        pro = LoggedIn.account(backend, "Pia", true);
        String service = catalog.addService(pro.get("user"), catalog.addCategory(0, "Health"), "Yoga");
        second = Catalog.postEvent(backend, pro.get("user"), service, "Later flow", Catalog.day(3), "0900", "1000", "0");
        first = Catalog.postEvent(backend, pro.get("user"), service, "Early flow", Catalog.day(1), "0900", "1000", "0");
        sam = LoggedIn.account(backend, "Sam", false);
        LoggedIn.as(sam, false);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static ExpandableListView listOf(FragmentActivity activity, Class<? extends Fragment> type)
            throws InterruptedException {
        ExpandableListView[] list = new ExpandableListView[1];
        TestSupport.idleUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    list[0] = (ExpandableListView) f.getView().findViewById(R.id.lv_pro_event_details);
                }
            }
            return list[0] != null && list[0].getExpandableListAdapter() != null;
        });
        return list[0];
    }

    private static EventDetails event(ExpandableListView list, int group) {
        return (EventDetails) list.getExpandableListAdapter().getChildView(group, 0, true, null, list).getTag();
    }

    @Test
    public void professionalsProfileListsTheirEventsByDay() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfessionalDetailsActivity.class)
                .putExtra("EXTRA_USER_ID", pro.get("user"));
        ExpandableListView list = listOf(Robolectric.buildActivity(ProfessionalDetailsActivity.class, intent).setup().get(),
                EventsFragment.class);

        ExpandableListAdapter days = list.getExpandableListAdapter();
        assertEquals(2, days.getGroupCount());
        assertEquals("Early flow", event(list, 0).getName());
        days.getChildView(1, 0, true, null, list).performClick();
        Intent details = LoggedIn.started(EventDetailsActivity.class);
        assertEquals(String.valueOf(second), ((EventDetails) details.getSerializableExtra("EXTRA_EVENT_DETAILS")).getEventPk());
    }

    @Test
    public void professionalsProfileShowsNoEventsWhenTheAnswerHasNoList() throws Exception {
        // The server answers the professional's list without "items".
        Backend.Route events = backend.route("/rest/event.php");
        backend.route("/rest/event.php", (m, path, p) -> "pro".equals(p.get("type"))
                ? new Backend.Reply(200, Map.of("page", 1)) : events.handle(m, path, p));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfessionalDetailsActivity.class)
                .putExtra("EXTRA_USER_ID", pro.get("user"));
        ExpandableListView list = listOf(Robolectric.buildActivity(ProfessionalDetailsActivity.class, intent).setup().get(),
                EventsFragment.class);

        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void bookedEventsShowOnTheUsersProfileUntilUnbooked() throws Exception {
        catalog.event(first).subscribers.add(sam.get("user"));
        FragmentActivity profile = Robolectric.buildActivity(UserProfileDetailsActivity.class).setup().get();
        ExpandableListView list = listOf(profile, EventsProFragment.class);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Early flow", event(list, 0).getName());

        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).performClick();
        Intent details = LoggedIn.started(EventDetailsActivity.class);
        assertTrue(((EventDetails) details.getSerializableExtra("EXTRA_EVENT_DETAILS")).isSignedUp());

        // Unbooked on the details screen, which reports back when it closes: the list reloads.
        EventDetailsActivity screen = Robolectric.buildActivity(EventDetailsActivity.class, details).setup().get();
        screen.findViewById(R.id.event_detail_unbook).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> catalog.event(first).subscribers.isEmpty());
        screen.finish();
        shadowOf(profile).receiveResult(details, shadowOf(screen).getResultCode(), null);
        TestSupport.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 0);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }
}
