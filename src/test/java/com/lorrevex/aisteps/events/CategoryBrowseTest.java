package com.lorrevex.aisteps.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.rest.entity.category.Category;
import com.lorrevex.aisteps.rest.entity.category.EditorsChoiceEvent;
import com.lorrevex.aisteps.rest.entity.category.PopularCategory;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.rest.entity.professional.Professional;
import com.lorrevex.aisteps.ui.activity.ServicesSearchResultActivity;
import com.lorrevex.aisteps.ui.category.EditorsChoiceAllEventsActivity;
import com.lorrevex.aisteps.ui.category.PopularCategoryActivity;
import com.lorrevex.aisteps.ui.category.PopularCategoryViewAllActivity;
import com.lorrevex.aisteps.ui.contacts.ProfessionalDetailsActivity;
import com.lorrevex.aisteps.ui.events.EventDetailsActivity;
import com.lorrevex.aisteps.ui.widgets.search.AiStepsSearchView;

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
import org.robolectric.shadows.ShadowToast;

import unnamed.CategoryListFragment;

/** Editors' choice, popular categories and the category tree, down to a professional. */
@RunWith(RobolectricTestRunner.class)
public class CategoryBrowseTest {

    private Backend backend;
    private CategoryRoutes catalog;
    private Map<String, String> pro;
    private int health;
    private int yoga;
    private int diet;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        catalog = CategoryRoutes.of(backend);
        health = catalog.addCategory(0, "Health");
        catalog.addCategory(0, "Music");
        yoga = catalog.addCategory(health, "Yoga");
        diet = catalog.addCategory(health, "Diet");
        pro = LoggedIn.account(backend, "Pia", true);
        catalog.addService(pro.get("user"), yoga, "Morning yoga");
        LoggedIn.as(LoggedIn.account(backend, "Sam", false), false);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static ListAdapter listOf(FragmentActivity activity) throws InterruptedException {
        CategoryListFragment fragment = (CategoryListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        TestSupport.idleUntil(() -> fragment.getListAdapter() != null && fragment.getListAdapter().getCount() > 0);
        return fragment.getListAdapter();
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void editorsChoiceListsPicksAndOpensEventOrProfessional() throws Exception {
        int event = Catalog.postEvent(backend, pro.get("user"), catalog.addService(pro.get("user"), yoga, "Yoga hour"),
                "Sunrise flow", Catalog.day(3), "0900", "1000", "0");
        catalog.addEditorsChoice("event", String.valueOf(event));
        catalog.addEditorsChoice("user", pro.get("user"));
        EditorsChoiceAllEventsActivity activity = Robolectric.buildActivity(EditorsChoiceAllEventsActivity.class)
                .setup().get();

        ListAdapter rows = listOf(activity);
        assertEquals(2, rows.getCount());
        assertEquals("Sunrise flow", ((EditorsChoiceEvent) rows.getItem(0)).getTitle());
        ListView list = ((CategoryListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container))
                .getListView();

        tap(list, 0);
        Intent details = LoggedIn.started(EventDetailsActivity.class);
        assertEquals("Sunrise flow", ((EventDetails) details.getSerializableExtra("EXTRA_EVENT_DETAILS")).getName());
        tap(list, 1);
        assertEquals(pro.get("user"), LoggedIn.started(ProfessionalDetailsActivity.class).getStringExtra("EXTRA_USER_ID"));
    }

    @Test
    public void popularCategoriesListOnlyCategoriesInUseAndOpenTheirTree() throws Exception {
        PopularCategoryViewAllActivity activity = Robolectric.buildActivity(PopularCategoryViewAllActivity.class)
                .setup().get();

        ListAdapter rows = listOf(activity);
        assertEquals(1, rows.getCount());
        PopularCategory category = (PopularCategory) rows.getItem(0);
        assertEquals("Health", category.getTitle());
        assertEquals(1, category.getProfessionalCount());

        tap(((CategoryListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container))
                .getListView(), 0);
        assertEquals(health, LoggedIn.started(PopularCategoryActivity.class).getLongExtra("EXTRA_CATEGORY_ID", 0));
    }

    @Test
    public void categoryTreeLeadsToProfessionalAndBack() throws Exception {
        PopularCategoryActivity activity = Robolectric.buildActivity(PopularCategoryActivity.class).setup().get();
        ListView list = activity.getListView();
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Health", ((Category) list.getAdapter().getItem(0)).getName());

        tap(list, 0);
        assertEquals("Diet", ((Category) list.getAdapter().getItem(1)).getName());
        tap(list, 1);
        assertEquals(activity.getString(R.string.no_professionals_cat), ShadowToast.getTextOfLatestToast());

        tap(list, 0);
        TestSupport.idleUntil(() -> list.getAdapter().getItem(0) instanceof Professional);
        assertEquals(1, list.getAdapter().getCount());
        // A tap on the list item itself (as by keyboard) is ignored on the professionals list.
        tap(list, 0);
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(pro.get("user"), LoggedIn.started(ProfessionalDetailsActivity.class).getStringExtra("EXTRA_USER_ID"));

        activity.onBackPressed();
        assertEquals("Yoga", ((Category) list.getAdapter().getItem(0)).getName());
        activity.onBackPressed();
        assertEquals("Health", ((Category) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void searchInCategorySearchesWithinTheOpenedCategory() throws Exception {
        Map<String, String> other = LoggedIn.account(backend, "Ola", true);
        catalog.addService(other.get("user"), diet, "Yoga-free diet");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopularCategoryActivity.class)
                .putExtra("EXTRA_CATEGORY_ID", (long) health);
        PopularCategoryActivity activity = Robolectric.buildActivity(PopularCategoryActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> activity.getListView().getAdapter().getCount() == 2);
        tap(activity.getListView(), 0);

        AiStepsSearchView search = (AiStepsSearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.searchView)
                .getActionView();
        search.setQuery("yoga", true);
        Intent searchIntent = LoggedIn.started(ServicesSearchResultActivity.class);
        assertEquals(yoga, searchIntent.getIntExtra("EXTRA_CATEGORY_ID", 0));

        ServicesSearchResultActivity results = Robolectric.buildActivity(ServicesSearchResultActivity.class, searchIntent)
                .setup().get();
        TestSupport.idleUntil(() -> results.getListAdapter() != null);
        assertEquals(1, results.getListAdapter().getCount());
        assertEquals("Pia Pro", ((Professional) results.getListAdapter().getItem(0)).getDisplayPro());
    }
}
