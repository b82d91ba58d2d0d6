/*
 * Paged list screen of a user's "other" materials. On view creation it adds a status footer,
 * requests page 1 and installs a scroll listener that asks for later pages. Each request builds a
 * listing URL, drops any cached copy and queues a Jackson request whose listener fills the adapter
 * and sets pageCount, which the scroll listener reads. onCreate must run first so userId is set
 * before loadPage builds its query.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.enums.MaterialType;
import com.lorrevex.aisteps.notification.NotificationService;
import com.lorrevex.aisteps.rest.MaterialWebService;
import com.lorrevex.aisteps.rest.entity.MaterialData;
import com.lorrevex.aisteps.user.UserService;

import roboguice.fragment.RoboListFragment;

public final class OtherMaterialsFragment extends RoboListFragment {

    @Inject
    private MaterialWebService materialWebService;

    @Inject
    UserService userService;

    @Inject
    Context context;

    @Inject
    private NotificationService notificationService;

    /**
     * Owner of the listed materials, read from the fragment arguments under "EXTRA_USER_ID" and
     * sent as the customer parameter.
     */
    String userId;

    /**
     * Total page count set by the load listener; it is zero until the first response, so before
     * then the scroll listener removes the footer instead of loading.
     */
    long pageCount;

    /**
     * Loading footer, removed when there are fewer than two pages or when scrolling runs past the
     * last page.
     */
    View footerView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = getArguments().getString("EXTRA_USER_ID");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        getListView().setBackgroundColor(getResources().getColor(R.color.white));
        footerView = getLayoutInflater(savedInstanceState).inflate(R.layout.list_item_stream_status,
                getListView(), false);
        getListView().addFooterView(footerView);

        loadPage(1);

        getListView().setOnScrollListener(new OtherMaterialsScrollListener(this));
    }

    /**
     * Pages count from 1, as the first call passes 1, and the page size is fixed at 20; every call
     * creates fresh listeners bound to this fragment.
     */
    final void loadPage(long page) {
        MaterialWebService service = this.materialWebService;
        String customerId = this.userId;
        OtherMaterialsLoadListener listener = new OtherMaterialsLoadListener(this);
        OtherMaterialsErrorListener errorListener = new OtherMaterialsErrorListener(this);
        Uri.Builder builder = Uri.parse("https://vod.example/rvil/rest/MaterialsListing.php").buildUpon();
        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("materialtype", MaterialType.OTHER.getValue());
        builder.appendQueryParameter("acctype", "pro");
        builder.appendQueryParameter("customer_pk", customerId);
        builder.appendQueryParameter("page", String.valueOf(page));
        builder.appendQueryParameter("pagesize", "20");
        String url = builder.build().toString();
        // always fetch a fresh page instead of a cached one
        service.requestQueue.getCache().remove(url);
        JacksonRequest<MaterialData> request = new JacksonRequest<>(url, MaterialData.class, listener, errorListener);
        service.requestQueue.add(request);
    }
}
