package com.lorrevex.aisteps.ui.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.enums.Security;
import com.lorrevex.aisteps.player.BlogMediaView;
import com.lorrevex.aisteps.rest.entity.blog.BlogFeed;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Writing a post (title, text, visibility, image, link preview) and editing it. */
@RunWith(RobolectricTestRunner.class)
public class BlogWriteTest extends BlogTestBase {

    static String file(com.lorrevex.aisteps.rest.entity.v3.blog.BlogMedia media) {
        return media.getUrl().substring(media.getUrl().lastIndexOf('/') + 1);
    }

    /** Picks a file through the screen's photo button, "choose" entry, as a gallery app answers. */
    static void pickImage(WritePostActivity write, String name) throws Exception {
        File image = new File(write.getCacheDir(), name);
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        write.findViewById(R.id.photo_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent picker = shadowOf(write).getNextStartedActivityForResult().intent;
        shadowOf(write).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    WritePostActivity openWriteScreen() {
        RoboMenu menu = new RoboMenu(main);
        feed.onCreateOptionsMenu(menu, main.getMenuInflater());
        ((RoboMenuItem) menu.getItem(0)).click();
        return startedScreen(main, WritePostActivity.class).get();
    }

    @Test
    public void postWithImageAndLinkShowsAtTopOfFeed() throws Exception {
        logIn(bob);
        post("Older", "An older post", Security.PUBLIC);
        logIn(ann);
        openFeed();
        WritePostActivity write = openWriteScreen();

        write.titleEdit.setText("Morning");
        write.textEdit.setText("Ten thousand steps http://walk.example/r1 ");
        TestSupport.idleUntil(() -> write.externalUrlView.getVisibility() == View.VISIBLE);
        pickImage(write, "steps.jpg");
        write.findViewById(R.id.share_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        clickMenu(write);
        TestSupport.idleUntil(write::isFinishing);
        returnResult(main, write);
        TestSupport.idleUntil(() -> "Morning".equals(feedPost(0).getTitle()));

        BlogFeed written = feedPost(0);
        assertEquals("Morning", written.getTitle());
        assertEquals("public", written.getSecurity());
        assertEquals("steps.jpg", file(written.getImages().get(0)));
        assertEquals("walk.example", written.getExternalUrlPreview().getExternalUrlTitle());
        assertEquals(2, feedSize());
        TextView title = row(written.getBlogPk()).findViewById(R.id.blog_item_title);
        assertEquals("Morning", title.getText().toString());
    }

    @Test
    public void emptyPostIsRefusedAndNothingIsSent() throws Exception {
        logIn(ann);
        openFeed();
        WritePostActivity write = openWriteScreen();
        write.titleEdit.setText("Only a title");

        clickMenu(write);

        assertEquals(write.getString(R.string.empty_content_post), ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        openFeed();
        assertEquals(0, feed.pagingEntity.getTotal());
    }

    @Test
    public void videoPostTakesNoImagesBesideItsVideo() throws Exception {
        logIn(ann);
        openFeed();
        WritePostActivity write = openWriteScreen();
        pickImage(write, "run.mp4");
        pickImage(write, "a.jpg");
        assertEquals(write.getString(R.string.error_post_restriction_video_images), ShadowToast.getTextOfLatestToast());

        clickMenu(write);
        TestSupport.idleUntil(write::isFinishing);
        returnResult(main, write);
        TestSupport.idleUntil(() -> feedSize() == 1);

        assertEquals("run.mp4", file(feedPost(0).getAllMedias().get(0)));
        assertTrue(feedPost(0).getImages().isEmpty());
    }

    @Test
    public void mentionsOfNamesThatStartAlikeAreSentAsTheirOwnTags() throws Exception {
        Map<String, String> leek = backend.addAccount("leek@mail.example", "secret3", "Ann", "Leek", "+443333333");
        for (Map<String, String> contact : List.of(ann, leek)) {
            // Bob asks both to be his contacts from his other client.
            new URL(backend.url() + "/app/rest/contact.php?format=json&api_version=2&type=std&action=insert&user="
                    + bob.get("user") + "&sip=" + contact.get("sipstd")).openStream().close();
        }
        logIn(bob);
        openFeed();
        WritePostActivity write = openWriteScreen();
        TestSupport.idleUntil(() -> write.textEdit.getAdapter() != null);
        // Bob picks "Ann Lee", then "Ann Leek", from the suggestions.
        write.textEdit.getOnItemClickListener().onItemClick(null, null, 0, 0);
        write.textEdit.getOnItemClickListener().onItemClick(null, null, 1, 1);
        write.textEdit.setText("@Ann Lee and @Ann Leek");
        clickMenu(write);
        TestSupport.idleUntil(write::isFinishing);
        returnResult(main, write);
        TestSupport.idleUntil(() -> feedSize() == 1);

        assertEquals("[@" + ann.get("sipstd") + "] and [@" + leek.get("sipstd") + "]", feedPost(0).getText());
    }

    /** Opens a post of the feed for editing through its "more" menu. */
    WritePostActivity edit(long blogPk) {
        chooseFromMore(blogPk, R.string.edit);
        return startedScreen(main, WritePostActivity.class).get();
    }

    @Test
    public void editChangesTextRemovesOneImageAndAddsAnother() throws Exception {
        logIn(ann);
        openFeed();
        WritePostActivity write = openWriteScreen();
        write.textEdit.setText("Two pictures");
        pickImage(write, "a.jpg");
        pickImage(write, "b.jpg");
        clickMenu(write);
        TestSupport.idleUntil(write::isFinishing);
        returnResult(main, write);
        TestSupport.idleUntil(() -> feedSize() == 1);
        long pk = feedPost(0).getBlogPk();

        WritePostActivity editing = edit(pk);
        assertEquals("Two pictures", editing.textEdit.getText().toString());
        editing.textEdit.setText("One old, one new");
        BlogMediaView first = editing.mediaGallery.getMediaViews().get(0);
        first.getChildAt(first.getChildCount() - 1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickImage(editing, "c.jpg");
        clickMenu(editing);
        TestSupport.idleUntil(editing::isFinishing);
        returnResult(main, editing);
        TestSupport.idleUntil(() -> "One old, one new".equals(feedPost(0).getText()));

        BlogFeed edited = feedPost(0);
        assertEquals(2, edited.getImages().size());
        assertEquals("b.jpg", file(edited.getImages().get(0)));
        assertEquals("c.jpg", file(edited.getImages().get(1)));
    }

    @Test
    public void failedImageUploadStillEndsTheEdit() throws Exception {
        logIn(ann);
        long pk = post("Walk", "Text only", Security.FRIENDS);
        openFeed();
        WritePostActivity editing = edit(pk);
        pickImage(editing, "refused.bmp");
        pickImage(editing, "kept.jpg");

        clickMenu(editing);
        TestSupport.idleUntil(editing::isFinishing);

        assertTrue(editing.isFinishing());
        assertEquals(5, shadowOf(editing).getResultCode());
        returnResult(main, editing);
        TestSupport.idleUntil(() -> feedPost(0).getImages() != null && !feedPost(0).getImages().isEmpty());
        assertEquals("kept.jpg", file(feedPost(0).getImages().get(0)));
        assertEquals(1, feedPost(0).getImages().size());
    }
}
