package unnamed;

import android.support.v4.app.LoaderManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lorrevex.aisteps.rest.entity.category.PagingEntity;

/**
 * Represents an on-scroll listener for Loaders that utilizes paging (i.e. a PagingEntity from rest entities)
 */
public abstract class LoaderPagingScrollListener implements AbsListView.OnScrollListener {
	/******************************************************************************************
	 *
	 * Class attributes
	 *
	 ******************************************************************************************/

	public boolean loadingMore = false;

	/******************************************************************************************
	 *
	 * Private attributes
	 *
	 ******************************************************************************************/
	private LoaderManager loaderManager;
	protected ListView listView;
	protected PagingEntityHolder pagingProvider;

	/******************************************************************************************
	 *
	 * Private methods
	 *
	 ******************************************************************************************/
	private PagingEntity currentPagingEntity() {
		// Null when there is no provider or it has no entity yet; callers must check before use.
		return (pagingProvider != null && pagingProvider.getPagingEntity() != null) ? pagingProvider.getPagingEntity() : null;
	}

	/******************************************************************************************
	 *
	 * Constructors
	 *
	 ******************************************************************************************/
	/**
	 * Allocates an instance of LoaderPagingScrollListener
	 *
	 * @param lm An activity's Loader Manager to be utilized
	 * @param lv A listview to manage
	 * @param pp An entity provider (i.e. a PagingEntity holder) for this scroll listener
	 */
	public LoaderPagingScrollListener(LoaderManager lm, ListView lv, PagingEntityHolder pp) {
		// lm may be null; the running-loader check is then skipped.
		loaderManager = lm;
		listView = lv;
		pagingProvider = pp;
	}

	/******************************************************************************************
	 *
	 * AbsListView.OnScrollListener interface implementation
	 *
	 ******************************************************************************************/
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// load more feeds automatically if the last item in list is shown & it's not already loading
		// & no loader is running & page's total isn't surpassed
		// or the last visible item is greater than or equal to the total
		boolean moreItems = (currentPagingEntity() != null && currentPagingEntity().hasMore());
		// Nothing loads while a load is flagged, the entity reports no more pages, or any loader
		// is still running.
		if (!loadingMore && moreItems && (loaderManager == null || !loaderManager.hasRunningLoaders())) {
			// Loads when all rows fit on screen or the last row is visible, and only while the row
			// count does not exceed the entity's total.
			if ((listView != null && currentPagingEntity() != null
					&& visibleItemCount >= totalItemCount
					&& totalItemCount <= currentPagingEntity().getTotal())
					|| (totalItemCount - 1 == listView.getLastVisiblePosition()
					&& totalItemCount <= currentPagingEntity().getTotal())
					) {
				// Subclasses must reset loadingMore once the page arrives; until then no further
				// page is requested.
				loadingMore = true;

				// Load more results
				long page = currentPagingEntity().getPage() + 1;
				// Requests the page after the entity's current one: page 3 leads to page 4.
				loadPage(page);
			}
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



	/**
	 * Called when a page is to be loaded
	 *
	 * @param pageToLoad A page to load
	 */
	public abstract void loadPage(long pageToLoad);

}
