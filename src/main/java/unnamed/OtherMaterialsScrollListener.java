/*
 * Paging hook for the "other" materials list: it loads the next page while that page is within
 * pageCount, and otherwise removes the footer because no pages remain.
 */
package unnamed;

final class OtherMaterialsScrollListener extends PagingScrollListener {

    final OtherMaterialsFragment fragment;

    OtherMaterialsScrollListener(OtherMaterialsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLoadMore(int nextPage) {
        // With pageCount 3, nextPage 3 loads and nextPage 4 removes the footer.
        if (nextPage <= fragment.pageCount) {
            fragment.loadPage(nextPage);
        } else {
            fragment.getListView().removeFooterView(fragment.footerView);
        }
    }
}
