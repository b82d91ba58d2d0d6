package com.lorrevex.aisteps.ui.blog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import com.android.volley.Response;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.core.LoginService;
import com.lorrevex.aisteps.enums.Security;
import com.lorrevex.aisteps.rest.BlogWebService;
import com.lorrevex.aisteps.rest.entity.LoginResponse;
import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;
import com.lorrevex.aisteps.rest.entity.v3.blog.BlogPostResponse;
import com.lorrevex.aisteps.ui.activity.MainActivity;

import backend.Backend;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ExtraParams;

/**
 * Steps the blog tests share: the backend stand-in with two accounts, logging in through the app's
 * own login, posting through the app's blog service, the feed tab of the main screen, and handing a
 * screen's result back to the screen that started it.
 */
abstract class BlogTestBase {

    Backend backend;
    Map<String, String> ann;
    Map<String, String> bob;
    MainActivity main;
    AiShareFragment feed;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0);
        ann = backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441111111");
        bob = backend.addAccount("bob@mail.example", "secret2", "Bob", "Ray", "+442222222");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Logs in through the app: the login request, then the app's handling of its answer. */
    void logIn(Map<String, String> account) throws Exception {
        LoginService login = TestSupport.inject(LoginService.class);
        Object[] answer = new Object[1];
        login.webService.loginWithEmail(account.get("email"), account.get("password"), r -> answer[0] = r,
                e -> answer[0] = e);
        TestSupport.idleUntil(() -> answer[0] != null);
        if (!login.handleLoginResponse((LoginResponse) answer[0])) {
            throw new AssertionError("login failed: " + answer[0]);
        }
    }

    /** Writes a post as the logged-in user through the app's blog service; returns its pk. */
    long post(String title, String text, Security security) throws Exception {
        Object[] answer = new Object[1];
        TestSupport.inject(BlogWebService.class).createPost(title, text, null, null, security, new ExtraParams(),
                (Response.Listener<BlogPostResponse>) r -> answer[0] = r, e -> answer[0] = e);
        TestSupport.idleUntil(() -> answer[0] != null);
        return ((BlogPostResponse) answer[0]).getBlogPk();
    }

    /** Opens the main screen; its first tab is the feed, which loads its first page. */
    void openFeed() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        feed = (AiShareFragment) main.pagerAdapter.getItem(0);
        TestSupport.idleUntil(() -> feed.pagingEntity != null);
    }

    /** The feed's posts as the adapter holds them, without the loading row. */
    BlogFeed feedPost(int position) {
        return (BlogFeed) feed.feedAdapter.getItem(position);
    }

    int feedSize() {
        return feed.feedAdapter.getCount();
    }

    BlogFeed feedPost(long blogPk) {
        for (int i = 0; i < feedSize(); i++) {
            if (feedPost(i).getBlogPk() == blogPk) {
                return feedPost(i);
            }
        }
        return null;
    }

    /** The feed row of a post, as the adapter builds it for the list. */
    View row(long blogPk) {
        for (int i = 0; i < feedSize(); i++) {
            if (feedPost(i).getBlogPk() == blogPk) {
                return feed.feedAdapter.getView(i, null, feed.postList);
            }
        }
        throw new AssertionError("post " + blogPk + " is not in the feed");
    }

    /** Chooses an entry of a row's "more" menu by its label. */
    void chooseFromMore(long blogPk, int label) {
        row(blogPk).findViewById(R.id.blog_item_more).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (main.getString(label).equals(String.valueOf(items.getItem(i)))) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + main.getString(label));
    }

    /** Shares a post of the feed with the given text, as its share button does; returns the share's pk. */
    long share(long pk, String text) throws Exception {
        row(pk).findViewById(R.id.blog_item_share_layout).performClick();
        SharePostActivity sharing = startedScreen(main, SharePostActivity.class).get();
        sharing.postEditText.setText(text);
        clickMenu(sharing);
        TestSupport.idleUntil(sharing::isFinishing);
        returnResult(main, sharing);
        int size = feedSize();
        TestSupport.idleUntil(() -> feedSize() == size + 1 && feedPost(pk).hasShared());
        return feedPost(0).getBlogPk();
    }

    /** Starts the screen the activity asked for, as Android would. */
    <T extends Activity> ActivityController<T> startedScreen(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        Intent intent = started != null ? started.intent : shadowOf(from).peekNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", but " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    void returnResult(Activity from, Activity finished) {
        // Screens started since (as the main screen that a login starts once its data is loaded) are passed over.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(from).getNextStartedActivityForResult();
        } while (!finished.getClass().getName().equals(started.intent.getComponent().getClassName()));
        shadowOf(from).receiveResult(started.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Clicks the first item of the options menu the activity builds, and returns that item. */
    static RoboMenuItem clickMenu(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        RoboMenuItem item = (RoboMenuItem) menu.getItem(0);
        item.click();
        return item;
    }
}
