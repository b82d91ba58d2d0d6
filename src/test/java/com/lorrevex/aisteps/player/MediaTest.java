package com.lorrevex.aisteps.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.core.LoginService;
import com.lorrevex.aisteps.enums.Security;
import com.lorrevex.aisteps.rest.BlogWebService;
import com.lorrevex.aisteps.rest.entity.LoginResponse;
import com.lorrevex.aisteps.rest.entity.v3.blog.BlogPostResponse;
import com.lorrevex.aisteps.rest.entity.v3.blog.BlogMedia;
import com.lorrevex.aisteps.ui.activity.BlogMediaViewActivity;
import com.lorrevex.aisteps.ui.activity.ImageProcessActivity;
import com.lorrevex.aisteps.ui.activity.MainActivity;
import com.lorrevex.aisteps.ui.activity.MediaViewActivity;
import com.lorrevex.aisteps.ui.widgets.blog.HorizontalGalleryView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import unnamed.ExtraParams;
import unnamed.ResultListener;

/** Media previews (a post's picture in the feed, videos, a post's media with its delete icons), the full-screen viewers, the crop screen. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity host;
    private String picture;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // A 600 x 400 picture, as a camera or the gallery leaves one.
        File file = new File(app.getFilesDir(), "picture.png");
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", file);
        picture = file.getAbsolutePath();
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The first of the view's BlogMediaViews that shows a picture, or null. */
    private static BlogMediaView showingPicture(View view) {
        if (view instanceof BlogMediaView) {
            Drawable shown = ((ImageView) ((BlogMediaView) view).getChildAt(0)).getDrawable();
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != null ? (BlogMediaView) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BlogMediaView found = showingPicture(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aPostsPictureShowsInTheFeedAndFullScreen() throws Exception {
        Backend backend = Backend.start(0);
        try {
            Map<String, String> ann = backend.addAccount("ann@mail.example", "secret1", "Ann", "Lee", "+441111111");
            LoginService login = TestSupport.inject(LoginService.class);
            Object[] answer = new Object[1];
            login.webService.loginWithEmail(ann.get("email"), ann.get("password"), r -> answer[0] = r, e -> answer[0] = e);
            TestSupport.idleUntil(() -> answer[0] != null);
            assertTrue(login.handleLoginResponse((LoginResponse) answer[0]));
            // Ann posts the picture as the write screen sends the pictures chosen for a post.
            BlogMediaView chosen = new BlogMediaView(host);
            chosen.setMedia(picture, picture);
            answer[0] = null;
            TestSupport.inject(BlogWebService.class).createPost("Morning", "", List.of(chosen), null, Security.PUBLIC,
                    new ExtraParams(), (Response.Listener<BlogPostResponse>) r -> answer[0] = r, e -> answer[0] = e);
            TestSupport.idleUntil(() -> answer[0] != null);

            View feed = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
            TestSupport.idleUntil(() -> showingPicture(feed) != null);
            BlogMediaView preview = showingPicture(feed);
            assertEquals(600, shown((ImageView) preview.getChildAt(0)).getWidth());
            preview.performClick();

            Intent viewer = shadowOf(app).getNextStartedActivity();
            // Passes over the main screen that the login opens once the user's data is loaded.
            while (viewer != null && !MediaViewActivity.class.getName().equals(viewer.getComponent().getClassName())) {
                viewer = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull(viewer);
            MediaViewActivity screen = Robolectric.buildActivity(MediaViewActivity.class, viewer).setup().get();
            View spinner = screen.findViewById(R.id.blog_full_image_spinner);
            TestSupport.idleUntil(() -> spinner.getVisibility() == View.GONE);
            assertEquals(600, shown((ImageView) screen.findViewById(R.id.blog_full_image)).getWidth());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void theBlogViewerShowsAPictureFullScreen() {
        // No screen of the app opens this one; it is given the path as MediaViewActivity is.
        Intent viewer = new Intent(app, BlogMediaViewActivity.class).putExtra("EXTRA_FILE_PATH", picture);
        BlogMediaViewActivity screen = Robolectric.buildActivity(BlogMediaViewActivity.class, viewer).setup().get();

        assertEquals(400, shown((ImageView) screen.findViewById(R.id.blog_full_image)).getHeight());
    }

    @Test
    public void aVideosPreviewShowsPlayAndOpensTheSystemsPlayer() {
        MediaPlayerView preview = new MediaPlayerView(host);
        host.setContentView(preview);

        preview.setMedia("https://media.example/clip.mp4", picture, "video/mp4");
        assertEquals(R.drawable.ic_play, shadowOf(((ImageView) preview.getChildAt(1)).getDrawable()).getCreatedFromResId());
        preview.performClick();

        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("https://media.example/clip.mp4", player.getDataString());
        assertEquals("video/mp4", player.getType());
    }

    @Test
    public void aPostsMediaReportsItsTrashAndDeleteIcons() throws Exception {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("url", picture);
        fields.put("mime_type", "image/png");
        List<String> reports = new ArrayList<>();
        ResultListener listener = new ResultListener() {
            @Override
            public void onSuccess(String tag) {
                reports.add("trash " + tag);
            }

            @Override
            public void onFailure(String tag) {
                reports.add("delete " + tag);
            }
        };
        for (HorizontalGalleryView.Mode mode : new HorizontalGalleryView.Mode[] {HorizontalGalleryView.Mode.TRASH, HorizontalGalleryView.Mode.DELETE}) {
            BlogMediaView media = new BlogMediaView(host);
            media.setTag(mode.name());
            media.actionListener = listener;
            media.bind(new ObjectMapper().convertValue(fields, BlogMedia.class));
            media.setMode(mode);
            assertTrue(media.isPlayable());
            media.getChildAt(media.getChildCount() - 1).performClick();
        }

        assertEquals(List.of("trash TRASH", "delete DELETE"), reports);
    }

    @Test
    public void theCropScreenSavesTheCroppedPictureAndDiscardKeepsTheOriginal() {
        Intent crop = new Intent(app, ImageProcessActivity.class).putExtra("imagePath", picture);
        ActivityController<ImageProcessActivity> screen = Robolectric.buildActivity(ImageProcessActivity.class, crop).setup();
        screen.get().findViewById(R.id.img_proc_rotate).performClick();
        screen.get().findViewById(R.id.img_proc_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        String saved = shadowOf(screen.get()).getResultIntent().getStringExtra("imagePath");
        assertNotEquals(picture, saved);
        assertTrue(new File(saved).length() > 0);

        ActivityController<ImageProcessActivity> again = Robolectric.buildActivity(ImageProcessActivity.class, crop).setup();
        again.get().findViewById(R.id.img_proc_discard).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again.get()).getResultCode());
        assertEquals(picture, shadowOf(again.get()).getResultIntent().getStringExtra("imagePath"));
    }
}
