package unnamed;

import android.content.Intent;

import com.lorrevex.aisteps.enums.MaterialType;
import com.lorrevex.aisteps.ui.profile.pro.UserProProfileMaterialsActivity;

/**
 * The materials page of the user's own professional profile: the same three rows as a
 * professional's materials page, each opening the list screen where the user adds materials.
 */
public class MaterialsFragment extends ProMaterialsFragment {

    @Override
    public void openMaterialList(MaterialType type) {
        Intent intent = new Intent(context, UserProProfileMaterialsActivity.class);
        intent.putExtra("EXTRA_USER_ID", userId);
        intent.putExtra("EXTRA_TYPE", type);
        startActivity(intent);
    }
}
