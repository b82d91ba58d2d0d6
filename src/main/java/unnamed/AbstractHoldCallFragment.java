/*
 * Adds a hold button to the base call screen. After the base wiring, onViewCreated asks the
 * activity for the remote name and routes hold clicks to applyHoldAction, which subclasses
 * override to unhold or toggle.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.communication.call.activity.CallingActivity;

/**
 * Base fragment for call screens with a hold button.
 */
public abstract class AbstractHoldCallFragment extends AbstractCallFragment {

    private static final String logTag = AbstractHoldCallFragment.class.getCanonicalName();
    protected ImageView holdButton;

    /**
     * Default action puts the session returned by isSipIdNumeric on hold; it assumes that session
     * exists.
     */
    protected void applyHoldAction() {
        ((CallingActivity) getActivity()).isSipIdNumeric().hold();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showRemoteNameFallback();
        // The button is optional; layouts without call_action_hold get no click handler.
        holdButton = (ImageView) getView().findViewById(R.id.call_action_hold);
        if (holdButton != null) {
            holdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    applyHoldAction();
                }
            });
        }
    }

}
