/*
 * Applies one page of slider data to a category fragment: it clears the loading flag, keeps the
 * response as the fragment's slider data, appends its events to the adapter and hides the spinner.
 */
package unnamed;

import com.android.volley.Response.Listener;
import com.lorrevex.aisteps.rest.entity.category.BaseSliderData;
import com.lorrevex.aisteps.rest.entity.category.SliderData;

public final class AllViewsResponseListener implements Listener<SliderData> {

  final CategoryListFragment fragment;

  public AllViewsResponseListener(CategoryListFragment fragment) {
    this.fragment = fragment;
  }

  public void onResponse(SliderData response) {
    fragment.loading = false;

    // The stored data supplies the offset that the fragments' loadData uses to request the next
    // page.
    fragment.sliderData = (BaseSliderData) response;

    fragment.adapter.addItems(response.getEventList());
    fragment.adapter.notifyDataSetChanged();

    if (fragment.getActivity() != null) {
      fragment.getActivity().setProgressBarIndeterminateVisibility(false);
    }
    // While menuInitialized is false the options menu is built here and the activity is asked to
    // redraw it.
    if (!fragment.menuInitialized) {
      fragment.initMenu();
      if (fragment.getActivity() != null) {
        fragment.getActivity().invalidateOptionsMenu();
      }
    }
  }
}
