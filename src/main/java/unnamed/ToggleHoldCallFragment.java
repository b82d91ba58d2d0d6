/*
 * Call screen whose hold button puts the call on hold or resumes it, depending on the session's
 * current remote hold state.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.communication.call.activity.CallingActivity;

/**
 * Fragment showing a single call whose hold button toggles the hold state.
 */
public class ToggleHoldCallFragment extends AbstractHoldCallFragment implements RemoteDisplayNameView {

    static final String logTag = ToggleHoldCallFragment.class.getCanonicalName();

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
        // Remote hold leads to unhold, anything else to hold. Each step fetches the session again
        // through isSipIdNumeric.
        if (((CallingActivity) getActivity()).isSipIdNumeric().isOnRemoteHold()) {
            ((CallingActivity) getActivity()).isSipIdNumeric().unhold();
        } else {
            ((CallingActivity) getActivity()).isSipIdNumeric().hold();
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
