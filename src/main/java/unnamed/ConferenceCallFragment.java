package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.communication.call.activity.CallingActivity;

/**
 * Fragment for an incoming conference call with decline, answer and video answer buttons.
 */
public class ConferenceCallFragment extends AbstractCallFragment {

    static final String logTag = ConferenceCallFragment.class.getCanonicalName();

    @Override
    protected final boolean isSecondCallViewEnabled() {
        return false;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_calling_conference;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        AppLog.debug(logTag, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

        // The base class may already have set listeners on these buttons. Setting a listener here
        // replaces the earlier one on the same view.
        super.onViewCreated(view, savedInstanceState);

        final String remoteSipId = getCallSipId();

        // These views are found in the activity without null checks, so the layout must contain
        // all three ids.
        final LinearLayout declineButton = (LinearLayout) getActivity().findViewById(R.id.calling_decline_button);
        final LinearLayout answerButton = (LinearLayout) getActivity().findViewById( R.id.calling_answer_button);
        final LinearLayout videoAnswerButton = (LinearLayout) getActivity().findViewById(R.id.calling_video_answer_button);

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                ((CallingActivity) getActivity()).hangUp();
            }
        });

        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Disabled at once so a second tap cannot start the session twice.
                v.setEnabled(false);
                final CallingActivity callingActivity = (CallingActivity) getActivity();
                // The second argument is false here and true for the video answer button.
                getSipActiveCallService().startSession(callingActivity.isSipIdNumeric(), false);
                callingActivity.onCallAnswered();
            }
        });

        videoAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                v.setEnabled(false);
                final CallingActivity activity = (CallingActivity) getActivity();
                getSipActiveCallService().startSession(activity.isSipIdNumeric(), true);
                activity.onCallAnswered();
            }
        });
        // The remote name is always requested from the activity, after the listeners are set.
        showRemoteNameFallback();
    }

}
