/*
 * Active call screen whose mic button mutes and unmutes and whose chat button switches the
 * activity to its chat fragment. The layout comes from isVideoEnabled, video or audio, and the
 * local preview is always requested.
 */
package unnamed;

import android.widget.ImageView;

import android.view.View;

import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.ui.communication.call.activity.CallingActivity;

import roboguice.inject.InjectView;

public class ActiveCallControlsFragment extends InCallFragment implements RemoteDisplayNameView {

	private static final String logTag3 = ActiveCallControlsFragment.class.getCanonicalName();

	/**
	 * Filled by view injection, so applyMute and initLayout need the view to be bound first, or
	 * they throw.
	 */
	@InjectView(R.id.calling_action_mic)
	protected ImageView micButton;

	@Override
	public final void applyMute(final boolean mute) {
		// Only the icon changes here; the mute state itself is changed through toggleMute.
		if (mute) {
			micButton.setImageResource(R.drawable.calling_mic_off);
		} else {
			micButton.setImageResource(R.drawable.calling_mic_on);
		}
	}

	@Override
	public final void initLayout() {
		micButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				toggleMute();
			}
		});
		// The chat button is dereferenced without a check, so the layout must contain
		// call_action_chat.
		getView().findViewById(R.id.call_action_chat).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				((CallingActivity) getActivity()).switchToChatFragment();
			}
		});
	}

	@Override
	public final boolean isLocalPreviewEnabled() {
		return true;
	}

	@Override
	public int getLayoutId() {
		final int fragmentAudioCall;
		if (isVideoEnabled()) {
			fragmentAudioCall = R.layout.fragment_active_video_call;
		} else {
			fragmentAudioCall = R.layout.fragment_active_audio_call;
		}
		return fragmentAudioCall;
	}
}
