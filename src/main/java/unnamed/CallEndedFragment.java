/*
 * Screen shown after a call ends; it allows the second-call header and tells listeners to refresh
 * recent calls when it is destroyed.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class CallEndedFragment extends AbstractCallFragment {

    static final String logTag = CallEndedFragment.class.getCanonicalName();

    @Override
    protected final boolean isSecondCallViewEnabled() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Sent before super.onDestroy while getActivity still returns the host, since the
        // broadcast needs its context.
        getActivity().sendBroadcast(new Intent("ACTION_REFRESH_RECENT_CALLS"));
        super.onDestroy();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
