/*
 * Basic call screen with the base layout whose second-call header is always hidden.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

public class SimpleCallFragment extends AbstractCallFragment {

	static final String logTag = SimpleCallFragment.class.getCanonicalName();

	@Override
	protected final boolean isSecondCallViewEnabled() {
		return false;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getActivity().getIntent().getStringExtra("EXTRA_REMOTE_SIP_ID");
	}
}
