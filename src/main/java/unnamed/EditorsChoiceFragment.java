/*
 * Loads Editors' Choice events into the shared category list in pages of ten, and opens an event's
 * details when a list item is tapped.
 */
package unnamed;

import android.view.View;
import android.widget.ListView;

import com.google.inject.Inject;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.rest.EventWebService;
import com.lorrevex.aisteps.rest.entity.category.EditorsChoiceEvent;

public class EditorsChoiceFragment extends CategoryListFragment {

  private static final String TAG = EditorsChoiceFragment.class.getName();

  private EditorsChoiceClickHandler detailsHandler;

  @Inject
  private EventWebService eventWebService;

  @Override
  protected final int getLayoutId() {
    return R.layout.category_view_all_list_item;
  }

  @Override
  protected final void loadData() {
    if (canLoadMore()) {
      loading = true;

      // Offsets step by the page size: with no data yet it is 0, and after a page at offset 20 it
      // is 30. The listeners clear the loading flag when the request ends.
      long offset = sliderData == null ? 0L : (sliderData.getOffset() + 10L);

      getActivity().setProgressBarIndeterminateVisibility(true);

      categoryWebService.getEditorsChoiceEvents(new AllViewsResponseListener(this),
          new AllViewsErrorListener(this), offset, 10L);

      getActivity().getActionBar()
          .setTitle(getActivity().getString(R.string.category_editors_choice));
    }
  }

  @Override
  protected final int getHintResId() {
    return R.string.hint_editors_choice;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);

    EditorsChoiceEvent event = (EditorsChoiceEvent) l.getAdapter().getItem(position);

    // The click handler is created on the first tap and reused for every later tap.
    if (this.detailsHandler == null) {
      this.detailsHandler = new EditorsChoiceClickHandler(getActivity(), eventWebService);
    }

    this.detailsHandler.handleEvent(event);
  }
}
