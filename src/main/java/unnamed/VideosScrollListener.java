/*
 * Paging hook for the video list: it loads the next page while that page is within pageCount, and
 * otherwise removes the footer.
 */
package unnamed;

final class VideosScrollListener extends PagingScrollListener {

    final VideosFragment fragment;

    VideosScrollListener(VideosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLoadMore(int nextPage) {
        // With pageCount 2, nextPage 2 loads and nextPage 3 removes the footer.
        if (nextPage <= fragment.pageCount) {
            fragment.loadPage(nextPage);
        } else {
            fragment.getListView().removeFooterView(fragment.footerView);
        }
    }
}
