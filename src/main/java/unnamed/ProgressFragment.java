/*
 * Fragment base that can hide its activity's progress indicator; it does nothing when detached.
 */
package unnamed;

import roboguice.fragment.RoboFragment;

public class ProgressFragment extends RoboFragment {
	public final void hideProgress() {
		if (getActivity() != null) {
			getActivity().setProgressBarIndeterminateVisibility(false);
		}
	}
}
