/*
 * Sends a conference row's text checkbox changes to the conference controller for that row's user.
 */
package unnamed;

import android.widget.CompoundButton;

final class TextMuteListener implements CompoundButton.OnCheckedChangeListener {
    final ConferenceControlAdapter adapter;
    final ConferenceUser user;

    TextMuteListener(final ConferenceControlAdapter adapter, final ConferenceUser user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (this.adapter.conferenceController != null) {
            // The box is checked when text is enabled, so the controller receives the negated
            // state; nothing is sent when the controller is null.
            this.adapter.conferenceController.setUserMode(this.user.sipId, !isChecked);
        }
    }
}
