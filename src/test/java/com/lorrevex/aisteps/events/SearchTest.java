package com.lorrevex.aisteps.events;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.rest.entity.professional.Professional;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.category.mainsearch.EventProfessionalSearchActivity;

import java.util.Map;

import backend.Backend;
import backend.CategoryRoutes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.CategoryFragment;
import unnamed.EventSearchFragment;
import unnamed.ProfessionalSearchFragment;
import unnamed.TabPagerAdapter;

/** One search text, two tabs: the events and the professionals that match it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private Backend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    private static ListFragment tab(EventProfessionalSearchActivity activity, Class<? extends Fragment> type)
            throws InterruptedException {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                TestSupport.idleUntil(() -> ((ListFragment) f).getListAdapter() != null);
                return (ListFragment) f;
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    @Test
    public void searchFindsEventsAndProfessionalsByText() throws Exception {
        backend = Backend.start(0);
        CategoryRoutes catalog = CategoryRoutes.of(backend);
        int sport = catalog.addCategory(0, "Sport");
        Map<String, String> coach = LoggedIn.account(backend, "Cara", true);
        Map<String, String> other = LoggedIn.account(backend, "Otto", true);
        Catalog.postEvent(backend, coach.get("user"), catalog.addService(coach.get("user"), sport, "Tennis lessons"),
                "Tennis for starters", Catalog.day(1), "0800", "0900", "5");
        Catalog.postEvent(backend, other.get("user"), catalog.addService(other.get("user"), sport, "Running"),
                "Park run", Catalog.day(1), "0800", "0900", "0");
        LoggedIn.as(LoggedIn.account(backend, "Sam", false), false);

        // The category tab's search box submits as ACTION_SEARCH, which the main screen turns into this search.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager tabs = (ViewPager) main.findViewById(R.id.pager);
        for (int i = 0; !(((TabPagerAdapter) tabs.getAdapter()).getItem(tabs.getCurrentItem()) instanceof CategoryFragment); i++) {
            tabs.setCurrentItem(i);
        }
        main.startActivity(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "tennis"));
        Intent intent = LoggedIn.started(EventProfessionalSearchActivity.class);
        assertEquals("tennis", intent.getStringExtra("EXTRA_SEARCH"));
        EventProfessionalSearchActivity activity = Robolectric.buildActivity(EventProfessionalSearchActivity.class, intent)
                .setup().get();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.event_pro_search_pager)).getAdapter().getCount());

        ListFragment events = tab(activity, EventSearchFragment.class);
        assertEquals(1, events.getListAdapter().getCount());
        assertEquals("Tennis for starters", ((EventDetails) events.getListAdapter().getItem(0)).getName());
        ListFragment pros = tab(activity, ProfessionalSearchFragment.class);
        assertEquals(1, pros.getListAdapter().getCount());
        assertEquals("Cara Pro", ((Professional) pros.getListAdapter().getItem(0)).getDisplayPro());
    }
}
