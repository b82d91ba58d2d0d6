/*
 * Previews a local file before uploading it as profile material, then uploads it on request.
 * onCreate reads the profile, material type and file path from the launching intent into fields
 * and fills the title, content-type label and, for videos, a thumbnail. The Upload action added in
 * onCreateOptionsMenu later reads those same fields together with the typed description and passes
 * them to MaterialWebService. A successful upload returns RESULT_OK to the caller and closes the
 * screen. A failed one logs the error, shows a toast and leaves the screen open so the user can
 * try again.
 */
package com.lorrevex.aisteps.ui.contacts.materials;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.enums.MaterialType;
import com.lorrevex.aisteps.enums.Profile;
import com.lorrevex.aisteps.rest.MaterialWebService;

import java.io.File;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import unnamed.AppLog;
import unnamed.LoadingDialog;

@ContentView(R.layout.activity_material_prev)
public class MaterialPreviewActivity extends RoboFragmentActivity {

    /**
     * Filled from intent extras in onCreate and read again by the upload click handler, so
     * onCreate must run before any upload.
     */
    Profile profile;
    MaterialType materialType;
    String filePath;
    @InjectView(R.id.material_prev_text)
    EditText descriptionText;
    @InjectView(R.id.material_prev_content_type)
    private TextView contentTypeView;
    @InjectView(R.id.material_prev_image)
    private ImageView previewImage;
    @Inject
    Context context;
    @Inject
    MaterialWebService materialWebService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profile = (Profile) getIntent().getSerializableExtra("EXTRA_PROFILE_TYPE");
        materialType = (MaterialType) getIntent().getSerializableExtra("EXTRA_MATERIAL_TYPE");
        filePath = getIntent().getStringExtra("EXTRA_FILE_PATH");
        ActionBar actionBar = getActionBar();
        String contentType = null;
        // Only VIDEOS and OTHER set a title and content type here; for any other type contentType
        // stays null when it is concatenated into the label below.
        if (MaterialType.VIDEOS.equals(materialType)) {
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.video_label));
            }
            contentType = getString(R.string.video_label);
            // Builds a full-screen-sized frame from the video at filePath; the image view is only
            // filled for videos.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            previewImage.setImageBitmap(bitmap);
        } else if (MaterialType.OTHER.equals(materialType)) {
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.other_files_label));
            }
            contentType = getString(R.string.other);
        }
        contentTypeView.setText(getString(R.string.content_type) + " " + contentType);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        MenuItem menuItem = menu.add(getString(R.string.upload));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                final AlertDialog dialog = LoadingDialog.createLoadingDialog(context, getString(R.string.uploading));
                // Made non-cancelable so the user cannot dismiss it while the request is in
                // flight; both response listeners dismiss it themselves.
                dialog.setCancelable(false);
                dialog.show();

                String description = descriptionText.getText().toString();
                materialWebService.uploadMaterial(profile, materialType,
                        description, new File(filePath), new Response.Listener() {
                            @Override
                            public void onResponse(Object o) {
                                // On success the caller gets RESULT_OK, which tells it that an
                                // upload happened before this screen finishes.
                                dialog.dismiss();
                                setResult(RESULT_OK);
                                finish();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                AppLog.logError("MaterialPreviewActivity", "error", volleyError);
                                // The dialog is closed but the activity stays open, so the
                                // description and file remain available for another attempt.
                                dialog.dismiss();
                                Toast.makeText(MaterialPreviewActivity.this, R.string.upload_failed, Toast.LENGTH_LONG).show();
                            }
                        });
                // Returning false leaves the click unconsumed, so the framework still dispatches
                // it further, for example to onOptionsItemSelected.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

}
