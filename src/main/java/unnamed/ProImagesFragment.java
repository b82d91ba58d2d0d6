/*
 * Shows a user's professional image materials in a grid. It inflates its layout, and once the view
 * exists it asks the material web service for that user's images under the professional profile.
 * ProImagesLoadListener then finds the grid in this view and fills it, so one request is made each
 * time the view is created.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.enums.Profile;
import com.lorrevex.aisteps.rest.MaterialWebService;
import com.lorrevex.aisteps.user.UserService;

import roboguice.fragment.RoboFragment;

public class ProImagesFragment extends RoboFragment {

    public static final String TAG = ProImagesFragment.class.getSimpleName();

    @Inject
    protected MaterialWebService materialWebService;

    @Inject
    protected Context context;

    @Inject
    UserService userService;

    /**
     * Owner of the images, read from the arguments in onCreate so it is set before onViewCreated
     * sends the request.
     */
    protected String userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = getArguments().getString("EXTRA_USER_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pro_images, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        // The created view goes to the load listener because the grid is looked up inside it when
        // the response arrives.
        materialWebService.getImageMaterials(userId, Profile.PROFESSIONAL,
                new ProImagesLoadListener(this, view), new ProImagesErrorListener(this));
    }
}
