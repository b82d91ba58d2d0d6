/*
 * Active conference screen that shares the video layout but has its own audio layout.
 */
package unnamed;

import com.lorrevex.aisteps.R;

/**
 * Fragment showing an active conference call.
 */
public class ActiveConferenceCallFragment extends ActiveCallControlsFragment implements RemoteDisplayNameView {

    static final String logTag5 = ActiveConferenceCallFragment.class.getCanonicalName();

    @Override
    public final int getLayoutId() {
        final int fragmentAudioConferenceCall;
        // Video uses the same layout as one-to-one calls; only the audio case differs.
        if (isVideoEnabled()) {
            fragmentAudioConferenceCall = R.layout.fragment_active_video_call;
        } else {
            fragmentAudioConferenceCall = R.layout.fragment_active_conference_audio_call;
        }
        return fragmentAudioConferenceCall;
    }
}
