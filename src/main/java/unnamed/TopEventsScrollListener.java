/*
 * Requests the next page of top or fast-growing events while it is within totalPages; past that,
 * it removes the footer.
 */
package unnamed;

final class TopEventsScrollListener extends PagingScrollListener {

	final TopEventsFragment fragment;

	TopEventsScrollListener(TopEventsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onLoadMore(int currentPage) {
		if (currentPage <= fragment.totalPages) {
			fragment.loadEvents(currentPage);
		} else {
			fragment.getListView().removeFooterView(fragment.footerView);
		}
	}
}
