/*
 * Handles a failed category list request: it clears the fragment's loading flag so a later load
 * can start, logs the error and hides the progress spinner.
 */
package unnamed;

import com.android.volley.Response.ErrorListener;
import com.android.volley.error.VolleyError;

public final class AllViewsErrorListener implements ErrorListener {

  final CategoryListFragment fragment;

  public AllViewsErrorListener(CategoryListFragment fragment) {
    this.fragment = fragment;
  }

  public void onErrorResponse(VolleyError error) {
    fragment.loading = false;

    AppLog.error(CategoryListFragment.TAG, "AllViewsErrorListener", error);
    // The fragment may be detached when the response arrives, and then it has no activity.
    if (fragment.getActivity() != null) {
      fragment.getActivity().setProgressBarIndeterminateVisibility(false);
    }
  }
}
