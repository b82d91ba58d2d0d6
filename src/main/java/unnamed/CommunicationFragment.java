/*
 * Gives fragments a cached handle to their host communication activity, so that callers can still
 * reach an activity after getActivity() has returned null. onActivityCreated sets the cache, and
 * getCommunicationActivity keeps it in step with the current host.
 */
package unnamed;

import android.os.Bundle;

import com.lorrevex.aisteps.ui.communication.AbstractCommunicationActivity;

import roboguice.fragment.RoboFragment;

public abstract class CommunicationFragment extends RoboFragment implements RemoteDisplayNameView {

    private static final String TAG = ""+ CommunicationFragment.class.getName();
    /**
     * Last known host activity; it stays set after the fragment detaches.
     */
    private AbstractCommunicationActivity communicationActivity = null;

    public final AbstractCommunicationActivity getCommunicationActivity() {
        AbstractCommunicationActivity abstractCommunicationActivity =
                (AbstractCommunicationActivity) getActivity();

        AppLog.debug(TAG, "getCommunicationActivity abstractCommunicationActivity = "
                +communicationActivity +" currentActivity = "+abstractCommunicationActivity);
        // Replaced when nothing is cached or a different non-null host is attached; when
        // getActivity() is null the old cached activity is returned.
        if (communicationActivity == null ||
                (abstractCommunicationActivity != null &&
                abstractCommunicationActivity != communicationActivity)) {
            communicationActivity = abstractCommunicationActivity;
        }

        return communicationActivity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The cast throws ClassCastException if the host is not an AbstractCommunicationActivity.
        communicationActivity = (AbstractCommunicationActivity) getActivity();
        AppLog.debug(TAG, "onActivityCreated abstractCommunicationActivity = "
                +communicationActivity);
    }

}
