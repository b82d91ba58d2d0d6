package unnamed;

import android.widget.CompoundButton;

/**
 * Sends a conference row's voice checkbox changes to the conference controller for that row's
 * user.
 */
final class VoiceMuteListener implements CompoundButton.OnCheckedChangeListener {
    final ConferenceControlAdapter adapter;
    final ConferenceUser user;

    VoiceMuteListener(ConferenceControlAdapter adapter, ConferenceUser user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (this.adapter.conferenceController != null) {
            // The controller receives the negation of the checkbox state; nothing is sent when the
            // controller is null.
            this.adapter.conferenceController.setMuted(this.user.sipId, !isChecked);
        }
    }
}
