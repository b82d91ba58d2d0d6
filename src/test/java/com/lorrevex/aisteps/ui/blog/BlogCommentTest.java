package com.lorrevex.aisteps.ui.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.enums.Security;
import com.lorrevex.aisteps.rest.entity.blog.BlogUser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.BlogLikesFragment;
import unnamed.BlogSharesFragment;

/** Likes, comments and the lists of who liked and shared a post. */
@RunWith(RobolectricTestRunner.class)
public class BlogCommentTest extends BlogTestBase {

    /** Opens a feed post with its comments, as a tap on the row does. */
    CommentPostActivity open(long pk) throws Exception {
        row(pk).performClick();
        CommentPostActivity comments = startedScreen(main, CommentPostActivity.class).get();
        TestSupport.idleUntil(() -> comments.commentsData != null);
        return comments;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void anotherAccountsLikeAndCommentShowOnThePost() throws Exception {
        logIn(ann);
        long pk = post("Morning", "Ten thousand steps", Security.PUBLIC);
        logIn(bob);
        openFeed();
        row(pk).findViewById(R.id.blog_item_like_layout).performClick();
        TestSupport.idleUntil(() -> feedPost(pk).hasLiked());
        CommentPostActivity bobsView = open(pk);
        bobsView.sendButton.performClick();
        assertEquals(bobsView.getString(R.string.cant_send_empty_message), ShadowToast.getTextOfLatestToast());
        bobsView.commentEditText.setText("Well done");
        File image = new File(bobsView.getCacheDir(), "cheer.jpg");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        bobsView.cameraButton.performClick();
        Intent picker = shadowOf(bobsView).getNextStartedActivityForResult().intent;
        shadowOf(bobsView).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        bobsView.sendButton.performClick();
        TestSupport.idleUntil(() -> bobsView.commentsLayout.getChildCount() == 1);

        logIn(ann);
        openFeed();
        View row = row(pk);
        assertEquals("1", text(row, R.id.blog_item_like_count));
        assertEquals("1", text(row, R.id.blog_item_comment_count));
        CommentPostActivity annsView = open(pk);
        View comment = annsView.commentsLayout.getChildAt(0);
        assertEquals("Bob Ray", text(comment, R.id.blog_comment_displayname));
        assertEquals("Well done", text(comment, R.id.blog_comment_description));
        assertEquals(View.VISIBLE, comment.findViewById(R.id.blog_comment_image).getVisibility());

        comment.findViewById(R.id.blog_comment_like_layout).performClick();
        TestSupport.idleUntil(() -> "1".equals(text(comment, R.id.blog_comment_like_count)));
        assertEquals("1", text(comment, R.id.blog_comment_like_count));
        comment.findViewById(R.id.blog_comment_like_layout).performClick();
        TestSupport.idleUntil(() -> "0".equals(text(comment, R.id.blog_comment_like_count)));
        assertEquals("0", text(comment, R.id.blog_comment_like_count));
    }

    @Test
    public void postThatTagsAUserOpensWithItsText() throws Exception {
        logIn(ann);
        long pk = post("Morning", "Walked with [@" + bob.get("sipstd") + "]", Security.PUBLIC);
        logIn(bob);
        openFeed();
        CommentPostActivity comments = open(pk);
        assertTrue(comments.textView.getText().toString().startsWith("Walked with "));
    }

    @Test
    public void likeAndUnlikeCountAndTheListsOfWhoLikedAndShared() throws Exception {
        logIn(bob);
        long pk = post("Bob's walk", "Along the river", Security.PUBLIC);
        logIn(ann);
        openFeed();
        View row = row(pk);
        View like = row.findViewById(R.id.blog_item_like_layout);

        like.performClick();
        TestSupport.idleUntil(() -> "1".equals(text(row, R.id.blog_item_like_count)));
        assertEquals("1", text(row, R.id.blog_item_like_count));
        like.performClick();
        TestSupport.idleUntil(() -> "0".equals(text(row, R.id.blog_item_like_count)));
        assertEquals("0", text(row, R.id.blog_item_like_count));
        like.performClick();
        TestSupport.idleUntil(() -> "1".equals(text(row, R.id.blog_item_like_count)));

        share(pk, "Nice river");
        CommentPostActivity comments = open(pk);
        comments.findViewById(R.id.likes_shares_button).performClick();
        SharesAndLikesActivity lists = startedScreen(comments, SharesAndLikesActivity.class).get();
        ListView likers = ((BlogLikesFragment) lists.getSupportFragmentManager().getFragments().get(0)).getListView();
        TestSupport.idleUntil(() -> likers.getAdapter() != null);

        assertEquals("Ann Lee", ((BlogUser) likers.getAdapter().getItem(0)).getDisplayStd());
        assertEquals(1, likers.getAdapter().getCount());
        ListView sharers = ((BlogSharesFragment) lists.getSupportFragmentManager().getFragments().get(1)).getListView();
        TestSupport.idleUntil(() -> sharers.getAdapter() != null);
        assertEquals("Ann Lee", ((BlogUser) sharers.getAdapter().getItem(0)).getDisplayStd());
        PagerAdapter tabs = ((ViewPager) lists.findViewById(R.id.pager)).getAdapter();
        assertEquals("1 Likes", tabs.getPageTitle(0));
        assertEquals("1 Shares", tabs.getPageTitle(1));
    }
}
