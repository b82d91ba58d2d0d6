/*
 * Screen for a call that is on hold; its hold button resumes the call.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.communication.call.activity.CallingActivity;

/**
 * Fragment showing a single On Hold call.
 */
public class HoldCallFragment extends AbstractHoldCallFragment implements RemoteDisplayNameView {

	static final String logTag = HoldCallFragment.class.getCanonicalName();

	@Override
	protected final boolean isSecondCallViewEnabled() {
		return true;
	}

	@Override
	public final int getLayoutId() {
		return R.layout.fragment_active_call_hold;
	}

	@Override
	protected final void applyHoldAction() {
		((CallingActivity) getActivity()).isSipIdNumeric().unhold();
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Dereferenced without a check, so fragment_active_call_hold must contain
		// call_action_hold.
		holdButton.setBackgroundResource(android.R.color.black);
	}
}
