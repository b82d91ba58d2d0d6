/*
 * Maps paging scroll callbacks to professional searches; a page number within pageCount is
 * requested, and one beyond it removes the footer instead.
 */
package unnamed;

final class ProfessionalSearchScrollListener extends PagingScrollListener {

	final ProfessionalSearchFragment fragment;

	ProfessionalSearchScrollListener(ProfessionalSearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onLoadMore(int currentPage) {
		if (currentPage <= fragment.pageCount) {
			// Load more results
			fragment.loadProfessionals(fragment.searchText, currentPage);
		}
		else {
			fragment.getListView().removeFooterView(fragment.footerView);
		}
	}
}
