/*
 * Paged list of a user's professional videos. On view creation it adds a status footer, loads page
 * 1 and installs a scroll listener for later pages. Each loadPage call asks the material web
 * service for one page, and VideosLoadListener fills the adapter and sets pageCount, which the
 * scroll listener checks.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.enums.Profile;
import com.lorrevex.aisteps.rest.MaterialWebService;
import com.lorrevex.aisteps.user.UserService;

import roboguice.fragment.RoboListFragment;

public final class VideosFragment extends RoboListFragment {

    @Inject
    private MaterialWebService materialWebService;

    @Inject
    UserService userService;

    @Inject
    Context context;

    /**
     * Owner of the videos, read from the arguments under "EXTRA_USER_ID" in onCreate.
     */
    String userId;

    /**
     * Total page count set by the load listener; it is zero until the first response.
     */
    long pageCount;

    View footerView;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setBackgroundColor(getResources().getColor(R.color.white));

        footerView = getLayoutInflater(savedInstanceState).inflate(R.layout.list_item_stream_status,
                getListView(), false);
        getListView().addFooterView(footerView);

        loadPage(1);

        getListView().setOnScrollListener(new VideosScrollListener(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = getArguments().getString("EXTRA_USER_ID");
    }

    /**
     * Each call creates fresh response and error listeners bound to this fragment.
     */
    final void loadPage(long page) {
        materialWebService.getVideoMaterials(userId, Profile.PROFESSIONAL,
                new VideosLoadListener(this), new VideosTabErrorListener(this), page);
    }
}
