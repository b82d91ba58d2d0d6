package com.lorrevex.aisteps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.app.ListActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.rest.entity.contacts.Contact;
import com.lorrevex.aisteps.rest.entity.professional.Professional;
import com.lorrevex.aisteps.ui.activity.ContactsSearchResultActivity;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.activity.ServicesSearchResultActivity;
import com.lorrevex.aisteps.ui.contacts.ContactsFragment;

import backend.Backend;

import org.codehaus.jackson.node.NullNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Search from the tabs: typed and spoken contact queries, and the professionals of a category. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
        backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441234567");
        backend.addAccount("bob@mail.example", "secret2", "Bob", "Ray", "+449999");
        SignedIn.login("ann@mail.example", "secret1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private MainActivity mainOnContactsTab() throws InterruptedException {
        MainActivity main = SignedIn.main();
        for (int i = 0; i < main.pagerAdapter.getCount(); i++) {
            if (main.pagerAdapter.getItem(i) instanceof ContactsFragment) {
                main.getActionBar().setSelectedNavigationItem(i);
            }
        }
        return main;
    }

    private ListAdapter results(Intent started, Class<? extends Activity> type) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(type, started).setup().get();
        TestSupport.idleUntil(() -> ((android.app.ListActivity) activity).getListAdapter() != null
                || ShadowToast.getLatestToast() != null);
        return ((android.app.ListActivity) activity).getListAdapter();
    }

    @Test
    public void typedContactQueryListsMatchingUsers() throws Exception {
        MainActivity main = mainOnContactsTab();
        main.startActivity(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ray"));

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactsSearchResultActivity.class.getName(), started.getComponent().getClassName());
        ListAdapter list = results(started, ContactsSearchResultActivity.class);
        assertEquals(1, list.getCount());
        assertEquals("Bob", ((Contact) list.getItem(0)).getName());
    }

    @Test
    public void contactResultsComeInPagesOfTwentyAsTheListScrolls() throws Exception {
        for (int i = 0; i < 24; i++) {
            backend.addAccount("ray" + i + "@mail.example", "secret3", "Zed", "Ray" + i, "+4410" + i);
        }
        Intent search = new Intent().setClassName("com.lorrevex.aisteps", ContactsSearchResultActivity.class.getName())
                .putExtra("EXTRA_SEARCH", "ray");
        ListActivity results = Robolectric.buildActivity(ContactsSearchResultActivity.class, search).setup().get();
        TestSupport.idleUntil(() -> results.getListAdapter() != null);
        ListAdapter list = results.getListAdapter();
        assertEquals(20, list.getCount());

        ListView view = results.getListView();
        shadowOf(view).getOnScrollListener().onScroll(view, 18, 3, view.getCount());
        TestSupport.idleUntil(() -> list.getCount() == 25);
        assertEquals(25, list.getCount());
    }

    @Test
    public void spokenContactQueryOpensTheSameResults() throws Exception {
        MainActivity main = mainOnContactsTab();
        main.startActivity(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));

        Intent recognizer = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        assertEquals("en", recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(main).receiveResult(recognizer, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Bob", "Rob"))));

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("Bob", started.getStringExtra("EXTRA_SEARCH"));
    }

    @Test
    public void contactQueryWithoutMatchShowsSearchEmpty() throws Exception {
        Intent intent = new Intent().putExtra("EXTRA_SEARCH", "nobody");
        assertNull(results(intent.setClassName("com.lorrevex.aisteps", ContactsSearchResultActivity.class.getName()),
                ContactsSearchResultActivity.class));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.search_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactSearchAnsweredWithNullListsNothing() throws Exception {
        Backend.Reply nothing = new Backend.Reply(200, NullNode.getInstance());
        backend.route("/rest/contact.php?action=search", (method, path, p) -> nothing);
        Intent search = new Intent().setClassName("com.lorrevex.aisteps", ContactsSearchResultActivity.class.getName())
                .putExtra("EXTRA_SEARCH", "ray");

        assertEquals(0, results(search, ContactsSearchResultActivity.class).getCount());
    }

    @Test
    public void professionalSearchListsProsOfTheCategoryAndSaysWhenNoneMatch() throws Exception {
        Map<String, String> bob = backend.findAccount("email", "bob@mail.example");
        bob.put("status", "pro");
        bob.put("display_pro", "Dr Bob");
        Intent search = new Intent().setClassName("com.lorrevex.aisteps", ServicesSearchResultActivity.class.getName())
                .putExtra("EXTRA_SEARCH", "bob");

        ListAdapter list = results(search, ServicesSearchResultActivity.class);
        assertEquals("Dr Bob", ((Professional) list.getItem(0)).getDisplayPro());

        assertNull(results(new Intent(search).putExtra("EXTRA_SEARCH", "carl"), ServicesSearchResultActivity.class));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.search_empty), ShadowToast.getTextOfLatestToast());
    }
}
