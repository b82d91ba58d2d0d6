/*
 * Keeps a conference row's video checkbox in line with the user's videoEnabled flag and turns a
 * check on an unselected user into a floor request.
 */
package unnamed;

import android.widget.CompoundButton;

final class VideoToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ConferenceControlAdapter adapter;
    final ConferenceUser user;

    VideoToggleListener(final ConferenceControlAdapter adapter, final ConferenceUser user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppLog.info(ConferenceControlAdapter.TAG, "onCheckedChanged isChecked = "
                +isChecked +" proEventConferenceController = "
                +this.adapter.conferenceController +" user.isVideoEnabled() = "
                +this.user.videoEnabled +" userSipId = " + this.user.sipId);
        // A click does not take effect directly: the box reverts, enforceFloor is requested, and
        // the box becomes checked only after setVideoDisplayedForUser marks the user and the row
        // is rebound. The revert fires this listener again with isChecked false, which reaches the
        // last branch; setChecked(false) then leaves the state unchanged, so the listener is not
        // called again.
        if (isChecked && !this.user.videoEnabled) {
            buttonView.setChecked(false);

            if (this.adapter.conferenceController != null) {
                this.adapter.conferenceController.enforceFloor(this.user.sipId);
            }

            AppLog.info(ConferenceControlAdapter.TAG, "buttonView.setChecked(false)");
        }

        else if (!isChecked && this.user.videoEnabled) {
            buttonView.setChecked(true);
            AppLog.info(ConferenceControlAdapter.TAG, "buttonView.setChecked(true)");
        }

        else if (!this.user.videoEnabled) {
            buttonView.setChecked(false);
            AppLog.info(ConferenceControlAdapter.TAG, "buttonView.setChecked(false)");
        }
    }
}
