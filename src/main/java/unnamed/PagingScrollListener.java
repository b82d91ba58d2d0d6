package unnamed;

import android.widget.AbsListView;

/**
 * Calls onLoadMore when the user scrolls within visibleThreshold rows of the end, then waits for
 * the item count to grow before asking again.
 */
public abstract class PagingScrollListener implements AbsListView.OnScrollListener {
	/******************************************************************************************
	 *
	 * Class attributes
	 *
	 ******************************************************************************************/

	// The minimum amount of items to have below your current scroll position
	// before loading more.
	private int visibleThreshold = 3;
	// The current offset index of data you have loaded
	private int currentPage = 0;
	// The total number of items in the dataset after the last load
	private int previousTotal = 0;
	// True if we are still waiting for the last set of data to load.
	private boolean loading = true;

	/**
	 * The page currentPage returns to when the list is reset.
	 */
	private int startPage = 1;

	/******************************************************************************************
	 *
	 * AbsListView.OnScrollListener interface implementation
	 *
	 ******************************************************************************************/

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// If the total item count has dropped, assume the list is invalidated
		// and should be reset back to initial state
		if (!loading && (totalItemCount < previousTotal)) {
			currentPage = startPage;
			previousTotal = totalItemCount;
			// An empty list waits for the next load before counting pages again.
			if (totalItemCount == 0) { loading = true; currentPage = startPage - 1; }
		}

		// If it’s still loading, we check to see if the dataset count has
		// changed, if so we conclude it has finished loading and update the
		// current page number and total item count.
		if (loading && (totalItemCount > previousTotal)) {
			loading = false;
			previousTotal = totalItemCount;
			// Any growth counts as one page, whatever its size.
			currentPage++;
		}

		// If it isn’t currently loading, we check to see if we have breached
		// the visibleThreshold and need to reload more data.
		// If we do need to reload some more data, we call onLoadMore
		// to fetch the data.
		if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {
			// Example: 40 items, 8 visible, first visible 29 gives 32 <= 32, so the next page is
			// requested.
			onLoadMore(currentPage + 1);
			// If that page fails or adds no rows, the count never grows and loading stays true, so
			// no further page is requested.
			loading = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/******************************************************************************************
	 *
	 * Callbacks
	 *
	 ******************************************************************************************/

	public abstract void onLoadMore(int nextPage);
}
