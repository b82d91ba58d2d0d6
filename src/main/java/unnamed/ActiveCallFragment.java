/*
 * Active one-to-one call screen that only adds logging to the choice of video or audio layout.
 */
package unnamed;

import com.lorrevex.aisteps.R;

/**
 * Fragment showing the active call.
 */
public class ActiveCallFragment extends ActiveCallControlsFragment implements RemoteDisplayNameView {

    static final String logTag4 = ActiveCallFragment.class.getCanonicalName();

    /**
     * Picks the video layout when isVideoEnabled is true, otherwise the audio layout; final, so
     * subclasses cannot change it.
     */
    @Override
    public final int getLayoutId() {
        final int fragmentAudioCall;
        AppLog.debug(logTag4, "ActiveCallFragment shouldEnableVideo() = " + isVideoEnabled());
        if (isVideoEnabled()) {
            fragmentAudioCall = R.layout.fragment_active_video_call;
        } else {
            fragmentAudioCall = R.layout.fragment_active_audio_call;
        }
        return fragmentAudioCall;
    }
}
