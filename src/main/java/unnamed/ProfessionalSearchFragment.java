/*
 * Lists professionals that match a search text, twenty per page. onCreate reads the text from the
 * arguments, and onViewCreated adds the footer, requests page 1 and attaches the scroll listener.
 * Responses set pageCount and fill the adapter, and the scroll listener calls loadProfessionals
 * for each next page up to pageCount.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.ProfessionalsWebService;
import com.lorrevex.aisteps.rest.entity.professional.ProfessionalData;

import roboguice.fragment.RoboListFragment;

final public class ProfessionalSearchFragment extends RoboListFragment {

	@Inject private ProfessionalsWebService webService;
	@Inject Context context;

	String searchText;

	long pageCount;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getArguments();
		// Arguments must be set before creation; the pager adapter supplies this key.
		searchText = extras.getString("EXTRA_SEARCH_STRING");
	}

	final void loadProfessionals(String text, long page) {
		ProfessionalsWebService service = this.webService;
		ProfessionalSearchResponseListener responseListener = new ProfessionalSearchResponseListener(this);
		ProfessionalSearchErrorListener errorListener = new ProfessionalSearchErrorListener(this);
		Uri.Builder builder = Uri.parse("https://media.example/rvil/rest/search.php?format=json").buildUpon();
		builder.appendQueryParameter("type", "pro");
		builder.appendQueryParameter("api_version", "2");
		builder.appendQueryParameter("page", String.valueOf(page));
		builder.appendQueryParameter("pagesize", "20");
		// A null or empty text leaves the text parameter out entirely rather than sending it
		// empty.
		if (text != null && text.length() > 0) {
			builder.appendQueryParameter("text", text);
		}
		builder.appendQueryParameter("my_customer_pk", service.userService.getUserId());
		// No cache entry is removed before queuing, so Volley's usual cache rules apply; the
		// request is logged under the service's tag.
		String url = builder.build().toString();
		JacksonRequest<ProfessionalData> request = new JacksonRequest<ProfessionalData>(url, ProfessionalData.class,
				responseListener, errorListener);
		Log.i(service.tag, request.toString());
		service.requestQueue.add(request);
	}

	View footerView;

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			getListView().setBackgroundColor(getResources().getColor(R.color.white));
			footerView = getLayoutInflater(savedInstanceState).inflate(R.layout.list_item_stream_status, getListView(), false);
			// The footer goes in before any adapter is set, because the adapter is created only by
			// the first response.
			getListView().addFooterView(footerView);
			loadProfessionals(searchText, 1);

			// Load more items on scrolling
			getListView().setOnScrollListener(new ProfessionalSearchScrollListener(this));
	}
}
