/*
 * Overview screen for a user's professional materials, with one row each for videos, images and
 * other files. Each row's click listener calls openMaterialList with its type, which starts
 * ProfessionalMaterialsActivity with the user id and type as extras. On every resume the
 * per-category counters are fetched, and ProMaterialsCountListener writes them into the injected
 * subtitles; failures go to ErrorToastListener.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.enums.MaterialType;
import com.lorrevex.aisteps.enums.Profile;
import com.lorrevex.aisteps.rest.UserInfoWebService;
import com.lorrevex.aisteps.ui.contacts.materials.ProfessionalMaterialsActivity;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class ProMaterialsFragment extends RoboFragment {

    @Inject
    private UserInfoWebService userInfoWebService;

    @Inject
    public Context context;

    /**
     * RoboGuice injects these subtitle views from the inflated layout once the super call in
     * onViewCreated has run.
     */
    @InjectView(R.id.pro_materials_videos_subtitle)
    TextView videosSubtitle;

    @InjectView(R.id.pro_materials_images_subtitle)
    TextView imagesSubtitle;

    @InjectView(R.id.pro_materials_other_subtitle)
    TextView otherSubtitle;

    public String userId;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        return layoutInflater.inflate(R.layout.fragment_pro_materials, null);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        ((RelativeLayout) view.findViewById(R.id.pro_materials_videos)).setOnClickListener(
                new ProMaterialsVideosClickListener(this));
        ((RelativeLayout) view.findViewById(R.id.pro_materials_images)).setOnClickListener(
                new ProMaterialsImagesClickListener(this));
        ((RelativeLayout) view.findViewById(R.id.pro_materials_other)).setOnClickListener(
                new ProMaterialsOtherClickListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The user id drives both the counter request and the extras sent to the list activity.
        userId = getArguments().getString("EXTRA_USER_ID");
    }

    /**
     * The enum is put as a Serializable extra under "EXTRA_TYPE", beside the user id.
     */
    public void openMaterialList(MaterialType type) {
        Intent intent = new Intent(context, ProfessionalMaterialsActivity.class);
        intent.putExtra("EXTRA_USER_ID", userId);
        intent.putExtra("EXTRA_TYPE", type);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching again on each resume refreshes the counts after the user returns from a list
        // activity.
        userInfoWebService
                .getCounters(userId, Profile.PROFESSIONAL, new ProMaterialsCountListener(this),
                        new ErrorToastListener());
    }
}
