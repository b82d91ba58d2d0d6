package com.lorrevex.aisteps.ui.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.enums.Security;
import com.lorrevex.aisteps.rest.BlogWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import roboguice.activity.RoboFragmentActivity;

/** Reading the feed (main tab and a profile's posts tab): pages, pull to refresh, who sees what. */
@RunWith(RobolectricTestRunner.class)
public class BlogFeedTest extends BlogTestBase {

    @Test
    public void feedLoadsNextPageAtItsEndAndRefreshBringsNewPosts() throws Exception {
        logIn(bob);
        for (int i = 1; i <= 12; i++) {
            post("Walk " + i, "Day " + i, Security.PUBLIC);
        }
        logIn(ann);
        openFeed();
        assertEquals(10, feedSize());
        assertEquals(12, feed.pagingEntity.getTotal());

        ListView list = feed.postList;
        feed.onScroll(list, 0, 10, 10);
        TestSupport.idleUntil(() -> feedSize() == 12);
        assertEquals(12, feedSize());
        assertFalse(feed.pagingEntity.hasMore());

        logIn(bob);
        long fresh = post("Walk 13", "New day", Security.PUBLIC);
        logIn(ann);
        feed.onRefresh();
        TestSupport.idleUntil(() -> feedSize() == 13);
        assertEquals(fresh, feedPost(0).getBlogPk());
        assertEquals("Bob Ray", feedPost(0).getDisplayName());
    }

    /** A profile's posts tab: the feed fragment with the arguments the profile pagers give it. */
    void openProfilePosts(String userId, AiShareFragment.ComesFrom from) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(RoboFragmentActivity.class).setup().get();
        AiShareFragment posts = new AiShareFragment();
        Bundle arguments = new Bundle();
        arguments.putString("EXTRA_USER_ID", userId);
        arguments.putParcelable("EXTRA_COMES_FROM", from);
        posts.setArguments(arguments);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, posts).commitNow();
        feed = posts;
        TestSupport.idleUntil(() -> posts.pagingEntity != null);
    }

    @Test
    public void eachViewerSeesOnlyWhatThePostsVisibilityAllows() throws Exception {
        logIn(bob);
        long open = post("Open", "For all", Security.PUBLIC);
        long friends = post("Friends", "For friends", Security.FRIENDS);
        long own = post("Own", "For me", Security.PRIVATE);
        openProfilePosts(bob.get("user"), AiShareFragment.ComesFrom.USER_PROFILE);
        assertEquals(3, feedSize());

        logIn(ann);
        openProfilePosts(bob.get("user"), AiShareFragment.ComesFrom.CONTACT_PROFILE);
        assertEquals(1, feedSize());
        assertEquals(View.GONE, row(open).findViewById(R.id.blog_item_more).getVisibility());
        openFeed();
        assertEquals(1, feedSize());
        assertNull(feedPost(friends));
        assertNull(feedPost(own));

        row(open).performClick();
        CommentPostActivity comments = startedScreen(main, CommentPostActivity.class).get();
        logIn(bob);
        Object[] answer = new Object[1];
        TestSupport.inject(BlogWebService.class).editBlog(open, "Open", "Now mine only", null, Security.PRIVATE,
                r -> answer[0] = r, e -> answer[0] = e);
        TestSupport.idleUntil(() -> answer[0] != null);
        logIn(ann);
        comments.onBackPressed();
        returnResult(main, comments);
        TestSupport.idleUntil(() -> feedSize() == 0);
        assertEquals(0, feedSize());
    }
}
