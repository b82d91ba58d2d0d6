package com.lorrevex.aisteps.ui.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MenuItem;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.enums.Security;
import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The feed rows' actions: hide, delete, share and edit a share. */
@RunWith(RobolectricTestRunner.class)
public class BlogActionsTest extends BlogTestBase {

    void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void hiddenPostLeavesOnlyTheHidersFeed() throws Exception {
        logIn(bob);
        long pk = post("Bob's walk", "Public", Security.PUBLIC);
        logIn(ann);
        openFeed();

        chooseFromMore(pk, R.string.hide);
        TestSupport.idleUntil(() -> feedSize() == 0);

        assertEquals(0, feedSize());
        openFeed();
        assertNull(feedPost(pk));
        logIn(bob);
        openFeed();
        assertNotNull(feedPost(pk));
    }

    @Test
    public void deletedPostLeavesTheFeedAfterConfirming() throws Exception {
        logIn(ann);
        long pk = post("Mine", "To go", Security.PRIVATE);
        openFeed();

        chooseFromMore(pk, R.string.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        openFeed();
        assertNotNull(feedPost(pk));
        chooseFromMore(pk, R.string.delete);
        confirm();
        TestSupport.idleUntil(() -> feedSize() == 0);

        assertNull(feedPost(pk));
        openFeed();
        assertEquals(0, feedSize());
    }

    @Test
    public void shareIsWrittenEditedAndDeleted() throws Exception {
        logIn(bob);
        long pk = post("Bob's walk", "Worth sharing", Security.PUBLIC);
        logIn(ann);
        openFeed();

        long sharePk = share(pk, "Look at this");
        BlogFeed shared = feedPost(sharePk);
        assertEquals("Look at this", shared.getText());
        assertEquals(pk, shared.getSharedPost().getBlogPk());
        assertEquals(1, feedPost(pk).getShareCount());

        chooseFromMore(sharePk, R.string.edit);
        SharePostActivity editing = startedScreen(main, SharePostActivity.class).get();
        assertEquals("Look at this", editing.postEditText.getText().toString());
        editing.postEditText.setText("Better words");
        clickMenu(editing);
        TestSupport.idleUntil(editing::isFinishing);
        assertEquals(5, shadowOf(editing).getResultCode());
        returnResult(main, editing);
        TestSupport.idleUntil(() -> "Better words".equals(feedPost(sharePk).getText()));
        assertEquals("Better words", feedPost(sharePk).getText());

        chooseFromMore(sharePk, R.string.delete);
        confirm();
        TestSupport.idleUntil(() -> feedSize() == 1 && !feedPost(pk).hasShared());
        assertEquals(0, feedPost(pk).getShareCount());
        assertFalse(feedPost(pk).hasShared());
    }

    @Test
    public void failedShareEditKeepsTheScreenOpen() throws Exception {
        logIn(bob);
        long pk = post("Bob's walk", "Worth sharing", Security.PUBLIC);
        logIn(ann);
        openFeed();
        long sharePk = share(pk, "Look at this");
        chooseFromMore(sharePk, R.string.edit);
        SharePostActivity editing = startedScreen(main, SharePostActivity.class).get();
        chooseFromMore(sharePk, R.string.delete);
        confirm();
        TestSupport.idleUntil(() -> feedSize() == 1);

        editing.postEditText.setText("Too late");
        MenuItem update = clickMenu(editing);
        TestSupport.idleUntil(update::isEnabled);

        assertTrue(update.isEnabled());
        assertFalse(editing.isFinishing());
    }
}
