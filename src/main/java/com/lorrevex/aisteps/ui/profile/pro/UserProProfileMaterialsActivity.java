/*
 * Shows one category of a professional's materials (images, videos or other files) chosen by the
 * EXTRA_TYPE extra. It hosts the matching list fragment in a single container and offers an
 * action-bar button to add items. Request codes link the steps. Code 1 is an image pick or camera
 * shot, which is uploaded directly. Codes 3 and 4 are video and generic file picks, which are
 * forwarded to a preview screen. Code 5 is that screen's result, after which the list fragment is
 * replaced. materialType and userId, read in onCreate, are shared by every later step.
 */
package com.lorrevex.aisteps.ui.profile.pro;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.enums.MaterialType;
import com.lorrevex.aisteps.enums.Profile;
import com.lorrevex.aisteps.rest.MaterialWebService;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;
import com.lorrevex.aisteps.ui.contacts.materials.MaterialPreviewActivity;
import com.lorrevex.aisteps.user.UserService;
import com.lorrevex.aisteps.utils.ImageVideoService;

import java.io.File;
import java.util.List;

import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.FileUtils;
import unnamed.LoadingDialog;
import unnamed.OtherMaterialsFragment;
import unnamed.ProImagesFragment;
import unnamed.VideosFragment;

public class UserProProfileMaterialsActivity extends BaseRoboFragmentActivity {

    public static final String TAG = UserProProfileMaterialsActivity.class.getSimpleName();

    /**
     * Read once in onCreate and used for the title, the hosted fragment, the picker and the
     * refresh branch. If it is null or an unmatched value, no fragment is added and the add button
     * uses the generic file picker.
     */
    MaterialType materialType;
    /**
     * Passed as EXTRA_USER_ID to every list fragment this activity creates.
     */
    String userId;

    @Inject private UserService userService;

    @Inject private MaterialWebService materialWebService;

    @Inject private ImageVideoService imageVideoService;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 1) {
                String file = imageVideoService.getImagePathFromResult(resultCode, data);
                // The non-cancelable dialog blocks the screen until one of the upload callbacks
                // dismisses it.
                final AlertDialog dialog = LoadingDialog.createLoadingDialog(this, getString(R.string.uploading));
                dialog.setCancelable(false);
                dialog.show();
                // The file is uploaded under the professional profile with the current material
                // type, and the third argument is passed as null.
                materialWebService.uploadMaterial(Profile.PROFESSIONAL, materialType, null, new File(file),
                        new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                dialog.dismiss();
                                // On success, the current fragment is replaced with a fresh images
                                // fragment for the same user, so the list is built again.
                                ProImagesFragment imageFragment = new ProImagesFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("EXTRA_USER_ID", userId);
                                imageFragment.setArguments(bundle);
                                getSupportFragmentManager().beginTransaction().replace(R.id.pro_materials_container, imageFragment).commit();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure, the current fragment stays in place and the user
                                // only sees the toast.
                                AppLog.error(TAG, "error", error);
                                dialog.dismiss();
                                Toast.makeText(UserProProfileMaterialsActivity.this, R.string.upload_failed, Toast.LENGTH_LONG).show();
                            }
                        });
            } else if (requestCode == 4 || requestCode == 3) {
                Uri fileUri = data.getData();
                // A result without a URI is dropped silently.
                if (fileUri != null) {
                    String filePath = FileUtils.getPath(this, fileUri);
                    Intent infoIntent = new Intent(this, MaterialPreviewActivity.class);
                    infoIntent.putExtra("EXTRA_PROFILE_TYPE", Profile.PROFESSIONAL);
                    infoIntent.putExtra("EXTRA_MATERIAL_TYPE", materialType);
                    infoIntent.putExtra("EXTRA_FILE_PATH", filePath);
                    startActivityForResult(infoIntent, 5);
                }
            } else if (requestCode == 5) {
                if (MaterialType.OTHER.equals(materialType)) {
                    OtherMaterialsFragment fragment = new OtherMaterialsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("EXTRA_USER_ID", userId);
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.pro_materials_container, fragment).commit();
                } else if (MaterialType.VIDEOS.equals(materialType)) {
                    VideosFragment fragment = new VideosFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("EXTRA_USER_ID", userId);
                    fragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.pro_materials_container, fragment).commit();
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_professional_materials);
        // If the extra is absent, this is null and none of the branches below match, so no title
        // is set and no fragment is added.
        materialType = (MaterialType)getIntent().getSerializableExtra("EXTRA_TYPE");
        userId = getIntent().getStringExtra("EXTRA_USER_ID");
        ActionBar actionBar = this.getActionBar();
        if (MaterialType.IMAGES.equals(materialType)) {
            // getActionBar can return null when the theme has no action bar, so each title update
            // is guarded.
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.images_label));
            }
            ProImagesFragment imageFragment = new ProImagesFragment();
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_USER_ID", userId);
            imageFragment.setArguments(bundle);
            // On recreation the fragment manager restores the previously added fragment by itself,
            // so adding it again would stack a duplicate. The new fragment is built each time but
            // committed only on first creation.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.pro_materials_container, imageFragment).commit();
            }
        } else if (MaterialType.VIDEOS.equals(materialType)) {
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.videos_label));
            }
            VideosFragment fragment = new VideosFragment();
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_USER_ID", userId);
            fragment.setArguments(bundle);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.pro_materials_container, fragment).commit();
            }
        } else if (MaterialType.OTHER.equals(materialType)) {
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.other_files_label));
            }
            OtherMaterialsFragment fragment = new OtherMaterialsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_USER_ID", userId);
            fragment.setArguments(bundle);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.pro_materials_container, fragment).commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single, always-visible "new" item. Its own click listener handles the tap.
        MenuItem addMenuItem = menu.add("new");
        addMenuItem.setIcon(android.R.drawable.ic_menu_add);
        addMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        addMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // For images, a chooser over gallery pickers is shown with camera capture as an
                // extra choice. Either result comes back with request code 1.
                if (MaterialType.IMAGES.equals(materialType)) {
                    Intent galleryIntent = new Intent();
                    galleryIntent.setType("image/*");
                    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                    Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.select_or_make_picture_label));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{imageIntent});
                    startActivityForResult(chooserIntent, 1);
                } else if (MaterialType.VIDEOS.equals(materialType)) {
                    // For videos, any content picker for video types is started, and its result
                    // comes back as code 3.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");
                    startActivityForResult(intent, 3);
                } else {
                    PackageManager packageManager = UserProProfileMaterialsActivity.this.getPackageManager();
                    Intent intent = new Intent();
                    intent.setType("*/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Any other type first checks that some activity can handle the pick. With an
                    // empty list a toast is shown instead, since starting an intent with no
                    // handler would throw ActivityNotFoundException.
                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 1);
                    if (list.isEmpty()) {
                        CommonUtils.showLongToast(UserProProfileMaterialsActivity.this, getString(R.string.no_app_found_to_add_other_type));
                    } else {
                        startActivityForResult(intent, 4);
                    }
                }
                // Returning true consumes the click, so onOptionsItemSelected is not called for
                // this item.
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

}
