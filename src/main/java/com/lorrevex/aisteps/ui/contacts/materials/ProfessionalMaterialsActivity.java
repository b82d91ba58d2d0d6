/*
 * Hosts one list of a user's professional materials, chosen by the material type passed in the
 * intent. Each supported type (images, videos, other files) sets its own action bar title and
 * creates its own fragment. The fragment receives the same EXTRA_USER_ID string through its
 * arguments bundle. It is placed in the pro_materials_container view. A type outside these three
 * leaves the container empty and keeps the default title.
 */
package com.lorrevex.aisteps.ui.contacts.materials;

import android.app.ActionBar;
import android.os.Bundle;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.enums.MaterialType;
import com.lorrevex.aisteps.ui.activity.BaseRoboFragmentActivity;

import unnamed.OtherMaterialsFragment;
import unnamed.ProImagesFragment;
import unnamed.VideosFragment;

public class ProfessionalMaterialsActivity extends BaseRoboFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_professional_materials);
        MaterialType materialType = (MaterialType) getIntent().getSerializableExtra("EXTRA_TYPE");
        String userId = getIntent().getStringExtra("EXTRA_USER_ID");
        ActionBar actionBar = getActionBar();
        // The title is set on every creation, including recreation after a configuration change,
        // because it is not part of the restored fragment state.
        if (MaterialType.IMAGES.equals(materialType)) {
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.images_label));
            }
            ProImagesFragment fragment = new ProImagesFragment();
            final Bundle arguments = new Bundle();
            arguments.putString("EXTRA_USER_ID", userId);
            fragment.setArguments(arguments);
            // After recreation the fragment manager restores the previously added fragment, so
            // adding a new one here would stack a second copy; the freshly built fragment is then
            // simply unused.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.pro_materials_container, fragment).commit();
            }
        } else if (MaterialType.VIDEOS.equals(materialType)) {
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.videos_label));
            }
            userId = getIntent().getStringExtra("EXTRA_USER_ID");
            VideosFragment fragment = new VideosFragment();
            final Bundle arguments = new Bundle();
            arguments.putString("EXTRA_USER_ID", userId);
            fragment.setArguments(arguments);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.pro_materials_container, fragment).commit();
            }
        } else if (MaterialType.OTHER.equals(materialType)) {
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.other_files_label));
            }
            userId = getIntent().getStringExtra("EXTRA_USER_ID");
            OtherMaterialsFragment fragment = new OtherMaterialsFragment();
            final Bundle arguments = new Bundle();
            arguments.putString("EXTRA_USER_ID", userId);
            fragment.setArguments(arguments);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.pro_materials_container, fragment).commit();
            }
        }
    }
}
