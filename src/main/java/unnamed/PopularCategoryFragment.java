/*
 * Shows popular categories in the shared category list and loads them by offset. A submitted
 * search opens a services search screen, and a tapped item opens that category's screen.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.entity.category.EventItem;
import com.lorrevex.aisteps.rest.entity.category.PopularCategory;
import com.lorrevex.aisteps.ui.activity.ServicesSearchResultActivity;
import com.lorrevex.aisteps.ui.category.PopularCategoryActivity;

public class PopularCategoryFragment extends CategoryListFragment {

  static final String TAG = PopularCategoryFragment.class.getName();

  @Override
  protected final int getLayoutId() {
    return R.layout.category_view_all_list_item_popular_categories;
  }

  @Override
  protected final void loadData() {
    if (canLoadMore()) {
      loading = true;

      // The offset is 0 before any data and otherwise the previous offset plus ten. Unlike the
      // editors' choice request, no page size is passed.
      long offset = sliderData == null ? 0L : (sliderData.getOffset() + 10L);

      getActivity().setProgressBarIndeterminateVisibility(true);

      categoryWebService.getTopCategories(new AllViewsResponseListener(this),
          new AllViewsErrorListener(this), offset);

      getActivity().getActionBar()
          .setTitle(getActivity().getString(R.string.category_popular));
    }
  }

  @Override
  protected final AdapterSearchController<EventItem> createSearchListener() {
    // The controller filters the fragment's list adapter. A submitted text leaves this list and
    // starts the search results activity with the text as EXTRA_SEARCH.
    return new AdapterSearchController<EventItem>() {

      @Override
      public ItemArrayAdapter<EventItem> getAdapter() {
        return (CategoryItemAdapter) getListAdapter();
      }

      @Override
      public void onFilterResult(String text) {
        AppLog.debug(TAG, "onSubmitText text = " + text);

        Intent intent = new Intent(getActivity(), ServicesSearchResultActivity.class);

        intent.putExtra("EXTRA_SEARCH", text);

        getActivity().startActivity(intent);
      }
    };
  }

  @Override
  protected final int getHintResId() {
    return R.string.services_search_box_hint;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);

    // The adapter item is cast to PopularCategory, so the list must hold that type. Its key is
    // passed as EXTRA_CATEGORY_ID.
    PopularCategory category = (PopularCategory) l.getAdapter().getItem(position);

    Intent intent = new Intent(getActivity(), PopularCategoryActivity.class);

    intent.putExtra("EXTRA_CATEGORY_ID", category.getCategoryPk());

    startActivity(intent);
  }
}
