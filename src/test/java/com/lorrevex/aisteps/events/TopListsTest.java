package com.lorrevex.aisteps.events;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.rest.entity.professional.Professional;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.category.AllEventsActivity;
import com.lorrevex.aisteps.ui.category.AllTopProfessionalsActivity;
import com.lorrevex.aisteps.ui.category.PopularCategoryActivity;
import com.lorrevex.aisteps.ui.events.EventDetailsActivity;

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

/** Top and new events and professionals: the category tab's sliders and the "view all" lists. */
@RunWith(RobolectricTestRunner.class)
public class TopListsTest {

    private Backend backend;
    private Map<String, String> older;
    private Map<String, String> newer;
    private int music;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        CategoryRoutes catalog = CategoryRoutes.of(backend);
        music = catalog.addCategory(0, "Music");
        older = LoggedIn.account(backend, "Olga", true);
        newer = LoggedIn.account(backend, "Nina", true);
        // Olga's event is older but booked; Nina's is new and has no bookings.
        int booked = Catalog.postEvent(backend, older.get("user"), catalog.addService(older.get("user"), music, "Piano"),
                "Piano basics", Catalog.day(2), "1000", "1100", "0");
        Catalog.postEvent(backend, newer.get("user"), catalog.addService(newer.get("user"), music, "Guitar"),
                "Guitar jam", Catalog.day(4), "1800", "1900", "0");
        catalog.event(booked).subscribers.add("someone");
        LoggedIn.as(LoggedIn.account(backend, "Sam", false), false);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static ListAdapter listOf(FragmentActivity activity) throws InterruptedException {
        ListFragment fragment = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        TestSupport.idleUntil(() -> fragment.getListAdapter() != null);
        return fragment.getListAdapter();
    }

    private static Intent allEvents(boolean top) {
        return new Intent(RuntimeEnvironment.getApplication(), AllEventsActivity.class).putExtra("EXTRA_TOP_EVENTS", top);
    }

    @Test
    public void topEventsAreOrderedByBookingsAndNewEventsByCreation() throws Exception {
        ListAdapter top = listOf(Robolectric.buildActivity(AllEventsActivity.class, allEvents(true)).setup().get());
        assertEquals(2, top.getCount());
        assertEquals("Piano basics", ((EventDetails) top.getItem(0)).getName());

        ListAdapter fresh = listOf(Robolectric.buildActivity(AllEventsActivity.class, allEvents(false)).setup().get());
        assertEquals("Guitar jam", ((EventDetails) fresh.getItem(0)).getName());
    }

    @Test
    public void allTopAndNewProfessionals() throws Exception {
        ListAdapter top = listOf(Robolectric.buildActivity(AllTopProfessionalsActivity.class).setup().get());
        assertEquals("Olga Pro", ((Professional) top.getItem(0)).getDisplayPro());

        Intent newOnes = new Intent(RuntimeEnvironment.getApplication(), AllTopProfessionalsActivity.class)
                .putExtra("EXTRA_SHOW_ALL_NEW_PROFESSIONALS", true);
        ListAdapter fresh = listOf(Robolectric.buildActivity(AllTopProfessionalsActivity.class, newOnes).setup().get());
        assertEquals(2, fresh.getCount());
        assertEquals("Nina Pro", ((Professional) fresh.getItem(0)).getDisplayPro());
    }

    @Test
    public void categoryTabSlidersShowEventsThatOpenTheirDetails() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup third = (ViewGroup) main.findViewById(R.id.third_slider).findViewById(R.id.slider_gallery);
        TestSupport.idleUntil(() -> third.getChildCount() == 2
                && ((TextView) third.getChildAt(0).findViewById(R.id.category_item_title)).getText().length() > 0);
        assertEquals("Piano basics", ((TextView) third.getChildAt(0).findViewById(R.id.category_item_title)).getText());

        third.getChildAt(0).findViewById(R.id.category_item_icon).performClick();
        Intent details = LoggedIn.started(EventDetailsActivity.class);
        assertEquals("Piano basics", ((EventDetails) details.getSerializableExtra("EXTRA_EVENT_DETAILS")).getName());

        // The popular categories slider opens a category's tree.
        ViewGroup fifth = (ViewGroup) main.findViewById(R.id.fifth_slider).findViewById(R.id.slider_gallery);
        TestSupport.idleUntil(() -> ((TextView) fifth.getChildAt(0).findViewById(R.id.category_item_title)).getText()
                .length() > 0);
        assertEquals(1, fifth.getChildCount());
        fifth.getChildAt(0).findViewById(R.id.category_item_icon).performClick();
        assertEquals(music, LoggedIn.started(PopularCategoryActivity.class).getLongExtra("EXTRA_CATEGORY_ID", 0));
    }
}
