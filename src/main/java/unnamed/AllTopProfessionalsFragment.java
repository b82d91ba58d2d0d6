package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.ProfessionalsWebService;
import com.lorrevex.aisteps.rest.entity.professional.Professional;
import com.lorrevex.aisteps.rest.entity.professional.ProfessionalData;

import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.RoboListFragment;

/**
 * Pages through all professionals, the newest first when the EXTRA_SHOW_ALL_NEW_PROFESSIONALS
 * argument is true, else the best rated first; totalPages stays 0 until the first response.
 */
public final class AllTopProfessionalsFragment extends RoboListFragment {

	@Inject private ProfessionalsWebService professionalsWebService;
	@Inject Context context;

	private boolean newProfessionals;

	long totalPages;
	View footerView;

	/**
	 * Page numbers start at 1 and each request asks for 20 professionals.
	 */
	final void loadProfessionals(long currentPage) {
		professionalsWebService.getProfessionals(new Response.Listener<ProfessionalData>() {
			@Override
			public void onResponse(ProfessionalData response) {
				if (!isAdded()) {
					return;
				}
				// Rounds up: a total of 45 at 20 a page is 3 pages.
				totalPages = response.getPagesize() > 0 ? response.getTotal() / response.getPagesize() : 0;
				if (response.getPagesize() > 0 && response.getTotal() % response.getPagesize() > 0) {
					totalPages++;
				}
				if (totalPages < 2) {
					getListView().removeFooterView(footerView);
				}
				List<Professional> professionals = response.getProfessionalList();
				if (professionals == null) {
					professionals = new ArrayList<Professional>();
				}
				ProfessionalListAdapter adapter = (ProfessionalListAdapter) getListAdapter();
				if (adapter != null) {
					adapter.addProfessionals(professionals);
					adapter.notifyDataSetChanged();
				} else {
					setListAdapter(new ProfessionalListAdapter(context, professionals));
				}
			}
		}, new ErrorToastListener(), currentPage, 20, newProfessionals);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getArguments();
		newProfessionals = extras != null && extras.getBoolean("EXTRA_SHOW_ALL_NEW_PROFESSIONALS");
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (newProfessionals) {
			getActivity().getActionBar().setTitle(R.string.category_new_professionals);
		}
		getListView().setBackgroundColor(getResources().getColor(R.color.white));
		// The footer goes in before the adapter, which only the first response creates.
		footerView = getLayoutInflater(savedInstanceState).inflate(R.layout.list_item_stream_status, getListView(), false);
		getListView().addFooterView(footerView);
		loadProfessionals(1);

		getListView().setOnScrollListener(new PagingScrollListener() {
			@Override
			public void onLoadMore(int currentPage) {
				// A page past totalPages means the list is complete, so the footer goes.
				if (currentPage <= totalPages) {
					loadProfessionals(currentPage);
				} else {
					getListView().removeFooterView(footerView);
				}
			}
		});
	}
}
