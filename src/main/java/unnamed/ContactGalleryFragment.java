/*
 * Shows a user's image and video materials in two grids, loading both lists from
 * MaterialWebService once the view exists. The response listeners refill the adapters kept in
 * imagesAdapter and videosAdapter. For the signed-in user's own gallery, an add menu item leads
 * through a source dialog to a picker started with request code 1 for images or 2 for videos.
 * onActivityResult resolves the chosen file path and uploads it behind a loading dialog. A
 * successful upload reloads the matching grid.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.enums.MaterialType;
import com.lorrevex.aisteps.enums.Profile;
import com.lorrevex.aisteps.rest.MaterialWebService;
import com.lorrevex.aisteps.rest.entity.Material;
import com.lorrevex.aisteps.user.UserService;
import com.lorrevex.aisteps.utils.ImageVideoService;

import java.io.File;
import java.util.ArrayList;

import roboguice.fragment.RoboFragment;

public class ContactGalleryFragment extends RoboFragment {

    /**
     * Class tag.
     */
    public static final String TAG = ContactGalleryFragment.class.getSimpleName();

    /**
     * Application context.
     */
    @Inject
    protected Context context;
    /**
     * User service.
     */
    @Inject
    private UserService userService;
    /**
     * Material web service.
     */
    @Inject
    protected MaterialWebService materialWebService;
    /**
     * Image and video service.
     */
    @Inject
    private ImageVideoService imageVideoService;

    /**
     * Images adapter reference.
     */
    MaterialGridAdapter imagesAdapter;
    /**
     * Videos adapter reference.
     */
    MaterialGridAdapter videosAdapter;

    /**
     * Identifies whose gallery is shown. It is read in onCreate from the EXTRA_USER_ID argument
     * and compared with the signed-in user's id to enable the add menu and multi-selection.
     */
    protected String userId;

    public ContactGalleryFragment() {

    }

    /**
     * Asynchronous; ImagesResponseListener later replaces the images adapter contents.
     */
    final void loadImages() {
        materialWebService.getImageMaterials(userId, Profile.STANDARD, new ImagesResponseListener(this), new ImagesErrorListener(this));
    }

    /**
     * The loading dialog is handed to both upload listeners, which dismiss it when the reply
     * arrives while the fragment is still added. Because it is non-cancelable, the user cannot
     * close it meanwhile.
     */
    private void uploadMaterial(final String selectedPath, final MaterialType type) {
        // show progress dialog
        AlertDialog dialog = LoadingDialog.createLoadingDialog(context, getString(R.string.uploading));
        dialog.setCancelable(false);
        dialog.show();
        // upload material file
        materialWebService.uploadMaterial(Profile.STANDARD, type, null, new File(selectedPath), new UploadResponseListener(
                this, dialog, type
        ), new UploadErrorListener(this, dialog));
    }

    /**
     * Asynchronous; VideosResponseListener later replaces the videos adapter contents.
     */
    final void loadVideos() {
        materialWebService.getVideoMaterials(userId, Profile.STANDARD, new VideosResponseListener(this), new VideosErrorListener(this), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // check flags
        if (!isAdded() || resultCode != Activity.RESULT_OK) {
            // Results that arrive after the fragment is detached are dropped, and so are cancelled
            // picks.
            return;
        }

        // define local variables
        String selectedPath = null;

        // look through request codes
        if (requestCode == 1) {
            // Code 1 comes from the image chooser; ImageVideoService resolves the file path from
            // the whole result.
            selectedPath = imageVideoService.getImagePathFromResult(resultCode, data);
            uploadMaterial(selectedPath, MaterialType.IMAGES);
        } else if (requestCode == 2) {
            // Code 2 comes from the video chooser. A result without a data URI is ignored;
            // otherwise the URI is turned into a file path before upload.
            Uri uri = data.getData();
            if (uri != null) {
                selectedPath = FileUtils.getPath(context, uri);
                uploadMaterial(selectedPath, MaterialType.VIDEOS);
            }
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // The argument must be present, since onCreateView and onViewCreated compare it with the
        // signed-in user's id.
        userId = getArguments().getString("EXTRA_USER_ID");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // create  file menu item
        MenuItem fileItem = menu.add("new");
        // Only shown when onCreateView enabled the options menu for the user's own gallery. A
        // click opens the photo or video source dialog.
        fileItem.setIcon(android.R.drawable.ic_menu_add);
        fileItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // set menu item click listener
        fileItem.setOnMenuItemClickListener(new AddMaterialMenuListener(this));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // show options menu only for own gallery
        if (userId.equals(userService.getUserId())) {
            setHasOptionsMenu(true);
        }

        // inflate layout
        return inflater.inflate(R.layout.fragment_contact_details_gallery, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each grid starts empty. The adapters are stored in fields so the response listeners can
        // refill them; those listeners skip the update while the view or adapter is missing.
        final GridView imagesGridView = (GridView) view.findViewById(R.id.images_grid);
        imagesAdapter = new MaterialGridAdapter(context, R.layout.std_images_item, new ArrayList<Material>());
        imagesGridView.setAdapter(imagesAdapter);

        final GridView videosGridView = (GridView) view.findViewById(R.id.videos_grid);
        videosAdapter = new MaterialGridAdapter(context, R.layout.std_videos_item, new ArrayList<Material>());
        videosGridView.setAdapter(videosAdapter);

        // Modal multi-choice and the selection listener are attached only for the user's own
        // gallery.
        if (userService.getUserId().equals(userId)) {
            imagesGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
            videosGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);

            imagesGridView.setMultiChoiceModeListener(new MaterialSelectionListener(context, imagesGridView, imagesAdapter));
            videosGridView.setMultiChoiceModeListener(new MaterialSelectionListener(context, videosGridView, videosAdapter));
        }

        // Clicking an item opens the image full screen or hands the video to an external viewer.
        imagesGridView.setOnItemClickListener(new ImageItemClickListener(this));

        videosGridView.setOnItemClickListener(new VideoItemClickListener(this));

        // Both loads start only after the adapters exist.
        loadImages();
        loadVideos();
    }
}
