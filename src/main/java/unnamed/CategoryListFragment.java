package unnamed;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AbsListView;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.CategoryWebService;
import com.lorrevex.aisteps.rest.entity.category.EventItem;
import com.lorrevex.aisteps.ui.widgets.search.AiStepsSearchView;

/**
 * A "view all" list of slider items (editors' choice events, popular categories), loaded a page
 * at a time as the user scrolls to the end. Subclasses pick the row layout, the request and the
 * search hint; the search box appears once the first page has arrived.
 */
public abstract class CategoryListFragment extends SliderListFragment {

	static final String TAG = CategoryListFragment.class.getName();

	@Inject
	CategoryWebService categoryWebService;

	/**
	 * True while a page request is running.
	 */
	boolean loading;

	CategoryItemAdapter adapter;

	/**
	 * Set once the first page has arrived and the search menu may be shown.
	 */
	boolean menuInitialized;

	protected abstract int getLayoutId();

	/**
	 * Requests the next page; implementations check canLoadMore first.
	 */
	protected abstract void loadData();

	protected abstract int getHintResId();

	@Override
	public boolean hasSlider() {
		return false;
	}

	/**
	 * No page is running and either nothing is loaded yet or the last page says more remain.
	 */
	final boolean canLoadMore() {
		return !loading && (sliderData == null || sliderData.hasMore());
	}

	final void initMenu() {
		menuInitialized = true;
		setHasOptionsMenu(true);
	}

	/**
	 * By default the search filters the loaded items in place by their start.
	 */
	protected AdapterSearchController<EventItem> createSearchListener() {
		return new AdapterSearchController<EventItem>() {
			@Override
			public ItemArrayAdapter<EventItem> getAdapter() {
				return adapter;
			}

			@Override
			public void onFilterResult(String name) {
				filter(name);
			}
		};
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setBackgroundColor(getResources().getColor(R.color.white));
		adapter = new CategoryItemAdapter(this, getLayoutId());
		setListAdapter(adapter);
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The last row is in sight: ask for the next page (loadData checks canLoadMore).
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadData();
				}
			}
		});
		loadData();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fragment_searchview, menu);
		AiStepsSearchView searchView = (AiStepsSearchView) menu.findItem(R.id.searchView).getActionView();
		searchView.setQueryHint(getString(getHintResId()));
		searchView.setQueryListener(createSearchListener());
		searchView.setActivity(getActivity());
		super.onCreateOptionsMenu(menu, inflater);
	}
}
