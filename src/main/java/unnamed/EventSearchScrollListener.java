/*
 * Turns paging scroll callbacks into event search requests; a page within pageCount is fetched,
 * and the first page past it removes the footer.
 */
package unnamed;

final class EventSearchScrollListener extends PagingScrollListener {

	final EventSearchFragment fragment;

	EventSearchScrollListener(EventSearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onLoadMore(int currentPage) {
		if (currentPage <= fragment.pageCount) {
			// Load more results
			fragment.loadEvents(fragment.searchText, currentPage);
		}
		else {
			fragment.getListView().removeFooterView(fragment.footerView);
		}
	}
}
