package com.lorrevex.aisteps.ui.contacts;

import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.account;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.login;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.professional;
import static com.lorrevex.aisteps.ui.contacts.ContactsTesting.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.TestSupport;
import com.lorrevex.aisteps.enums.MaterialType;
import com.lorrevex.aisteps.rest.entity.Material;
import com.lorrevex.aisteps.ui.contacts.materials.MaterialPreviewActivity;
import com.lorrevex.aisteps.ui.contacts.materials.ProfessionalMaterialsActivity;
import com.lorrevex.aisteps.ui.profile.pro.UserProProfileActivity;
import com.lorrevex.aisteps.ui.profile.pro.UserProProfileMaterialsActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.MaterialsFragment;
import unnamed.ProMaterialsFragment;

/** J33, J34: a contact's gallery, a professional's images, videos and files, and uploading materials. */
@RunWith(RobolectricTestRunner.class)
public class MaterialsTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A picked file, as a gallery app hands it back. */
    private static Intent picked(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        return new Intent().setData(Uri.fromFile(file));
    }

    /** Taps the action-bar item that the screen added under this title. */
    private static void tapMenu(Activity activity, String title) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The logged-in user's own gallery. */
    static ContactDetailsGalleryActivity openOwnGallery(Map<String, String> user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailsGalleryActivity.class);
        intent.putExtra("EXTRA_USER_ID", user.get("user"));
        return Robolectric.buildActivity(ContactDetailsGalleryActivity.class, intent).setup().get();
    }

    @Test
    public void ownGalleryUploadsPhotoAndShowsIt() throws Exception {
        Map<String, String> ann = account(backend, "Ann");
        login(ann);
        ContactDetailsGalleryActivity activity = openOwnGallery(ann);
        GridView images = activity.findViewById(R.id.images_grid);
        assertEquals(0, images.getAdapter().getCount());

        tapMenu(activity, "new");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, picked("beach.jpg"));
        TestSupport.idleUntil(() -> images.getAdapter().getCount() == 1);

        assertEquals(1, images.getAdapter().getCount());
        assertEquals("beach.jpg", ((Material) images.getAdapter().getItem(0)).getFileName());
        assertEquals("1", ContactsTesting.counter(backend, ann, "std", "pic_count"));
    }

    @Test
    public void abandonedSelectionIsNotDeletedWithTheNextOne() throws Exception {
        Map<String, String> ann = account(backend, "Ann");
        for (String file : new String[] {"a.jpg", "b.jpg"}) {
            standIn(backend, "/rvil/rest/UploadManager.php?format=json&acctype=std&materialtype=5&customer_pk="
                    + ann.get("user") + "&file=" + file);
        }
        login(ann);
        ContactDetailsGalleryActivity activity = openOwnGallery(ann);
        GridView images = activity.findViewById(R.id.images_grid);
        TestSupport.idleUntil(() -> images.getAdapter().getCount() == 2);
        Object kept = images.getAdapter().getItem(0);

        // The first image is selected, then back leaves that selection without deleting.
        images.setItemChecked(0, true);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        images.setItemChecked(1, true);
        ActionMode selection = ReflectionHelpers.getField(images, "mChoiceActionMode");
        selection.getMenu().performIdentifierAction(R.id.menu_delete, 0);

        assertEquals(1, images.getAdapter().getCount());
        assertEquals(kept, images.getAdapter().getItem(0));
        TestSupport.idleUntil(() -> "1".equals(ContactsTesting.counter(backend, ann, "std", "pic_count")));
        assertEquals("1", ContactsTesting.counter(backend, ann, "std", "pic_count"));
    }

    @Test
    public void ownProfessionalMaterialsUploadVideoWithDescription() throws Exception {
        Map<String, String> pat = professional(backend, "Pat");
        login(pat);
        // The materials page of the own professional profile opens the screen that adds materials.
        UserProProfileActivity profile = Robolectric.buildActivity(UserProProfileActivity.class).setup().get();
        MaterialsFragment page = fragment(profile, MaterialsFragment.class);
        page.getView().findViewById(R.id.pro_materials_videos).performClick();
        Intent list = shadowOf(profile).getNextStartedActivity();
        assertEquals(UserProProfileMaterialsActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(MaterialType.VIDEOS, list.getSerializableExtra("EXTRA_TYPE"));

        UserProProfileMaterialsActivity activity = Robolectric.buildActivity(UserProProfileMaterialsActivity.class, list)
                .setup().get();
        tapMenu(activity, "new");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked("talk.mp4"));
        ShadowActivity.IntentForResult preview = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MaterialPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());

        MaterialPreviewActivity previewActivity = Robolectric.buildActivity(MaterialPreviewActivity.class,
                preview.intent).setup().get();
        ((EditText) previewActivity.findViewById(R.id.material_prev_text)).setText("My first talk");
        tapMenu(previewActivity, previewActivity.getString(R.string.upload));
        TestSupport.idleUntil(previewActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(previewActivity).getResultCode());

        shadowOf(activity).receiveResult(preview.intent, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> {
            ListView videos = activity.findViewById(android.R.id.list);
            return videos != null && videos.getAdapter() != null && videos.getAdapter().getCount() > 0;
        });
        ListAdapter videos = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
        assertEquals("My first talk", ((Material) videos.getItem(0)).getTitle());
        assertEquals("talk.mp4", ((Material) videos.getItem(0)).getFileName());
    }

    @Test
    public void professionalsImagesVideosAndFilesAreListed() throws Exception {
        Map<String, String> pat = professional(backend, "Pat");
        Map<String, String> ann = account(backend, "Ann");
        // Pat's own client uploaded two images, a video and a file.
        for (String upload : new String[] {"materialtype=5&file=a.jpg", "materialtype=5&file=b.jpg",
                "materialtype=4&file=v.mp4&title=Warm-up", "materialtype=3&file=plan.pdf"}) {
            standIn(backend, "/rvil/rest/UploadManager.php?format=json&acctype=pro&customer_pk=" + pat.get("user") + "&"
                    + upload);
        }
        login(ann);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfessionalDetailsActivity.class);
        intent.putExtra("EXTRA_USER_ID", pat.get("user"));
        ProfessionalDetailsActivity profile = Robolectric.buildActivity(ProfessionalDetailsActivity.class, intent)
                .setup().get();
        ProMaterialsFragment page = fragment(profile, ProMaterialsFragment.class);
        TextView imagesCount = page.getView().findViewById(R.id.pro_materials_images_subtitle);
        TestSupport.idleUntil(() -> imagesCount.getText().toString().startsWith("2 "));
        assertTrue(imagesCount.getText().toString().startsWith("2 "));

        page.getView().findViewById(R.id.pro_materials_images).performClick();
        Intent images = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProfessionalMaterialsActivity.class.getName(), images.getComponent().getClassName());
        ProfessionalMaterialsActivity imagesScreen = Robolectric.buildActivity(ProfessionalMaterialsActivity.class,
                images).setup().get();
        TestSupport.idleUntil(() -> ((GridView) imagesScreen.findViewById(R.id.pro_images_grid)).getAdapter() != null);
        assertEquals(2, ((GridView) imagesScreen.findViewById(R.id.pro_images_grid)).getAdapter().getCount());

        page.getView().findViewById(R.id.pro_materials_videos).performClick();
        ProfessionalMaterialsActivity videosScreen = Robolectric.buildActivity(ProfessionalMaterialsActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        TestSupport.idleUntil(() -> ((ListView) videosScreen.findViewById(android.R.id.list)).getAdapter() != null
                && ((ListView) videosScreen.findViewById(android.R.id.list)).getAdapter().getCount() > 0);
        ListAdapter videos = ((ListView) videosScreen.findViewById(android.R.id.list)).getAdapter();
        assertEquals("Warm-up", ((Material) videos.getItem(0)).getTitle());

        page.getView().findViewById(R.id.pro_materials_other).performClick();
        ProfessionalMaterialsActivity filesScreen = Robolectric.buildActivity(ProfessionalMaterialsActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        TestSupport.idleUntil(() -> ((ListView) filesScreen.findViewById(android.R.id.list)).getAdapter() != null
                && ((ListView) filesScreen.findViewById(android.R.id.list)).getAdapter().getCount() > 0);
        ListAdapter files = ((ListView) filesScreen.findViewById(android.R.id.list)).getAdapter();
        assertEquals("plan.pdf", ((Material) files.getItem(0)).getFileName());
        assertEquals(1, files.getCount());

        // A file is downloaded once the user confirms.
        ListView filesList = filesScreen.findViewById(android.R.id.list);
        filesList.performItemClick(files.getView(0, null, filesList), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = null;
        for (long id = 0; request == null && id < 100; id++) {
            request = shadowOf(downloads).getRequest(id);
        }
        assertEquals(((Material) files.getItem(0)).getLink(), shadowOf(request).getUri().toString());
    }
}
