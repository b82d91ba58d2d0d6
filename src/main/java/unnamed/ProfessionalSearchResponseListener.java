/*
 * Handles each page of professional search results: it computes the page count, drops the footer
 * when there is no second page, sorts the page, and installs or extends the adapter.
 */
package unnamed;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.professional.Professional;
import com.lorrevex.aisteps.rest.entity.professional.ProfessionalData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ProfessionalSearchResponseListener implements Response.Listener<ProfessionalData> {

	final ProfessionalSearchFragment fragment;

	ProfessionalSearchResponseListener(ProfessionalSearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onResponse(ProfessionalData professionalData) {
		if (professionalData != null) {
			// Rounds up: 41 results at 20 per page give 2 with remainder 1, so 3 pages.
			fragment.pageCount = professionalData.getTotal() / professionalData.getPagesize();
			if (professionalData.getTotal() % professionalData.getPagesize() > 0) {
				fragment.pageCount++;
			}
		}

		if (fragment.pageCount < 2 && fragment.getView() != null) {
			fragment.getListView().removeFooterView(fragment.footerView);
		}

		List<Professional> professionals = new ArrayList<Professional>();
		if (professionalData != null) {
			professionals = professionalData.getProfessionalList();
			if (professionals == null) {
				professionals = new ArrayList<Professional>();
			}
			// Sorts by the elements' natural order, in place and within this page only; rows
			// already in the adapter are not merged, so the order restarts at each page boundary.
			Collections.sort(professionals);
		}

		ProfessionalListAdapter adapter = (ProfessionalListAdapter) fragment.getListAdapter();
		if (adapter != null) {
			adapter.addProfessionals(professionals);
			adapter.notifyDataSetChanged();
		}
		else {
			fragment.setListAdapter(new ProfessionalListAdapter(fragment.context, professionals));
		}
	}
}
