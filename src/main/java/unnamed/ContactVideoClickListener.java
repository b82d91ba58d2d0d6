/*
 * Starts an outgoing call with makeOutgoingCallWithAvatar instead of the audio-only call used by
 * the call button, passing the contact's SIP id, display name and photo.
 */
package unnamed;

import android.view.View;

final class ContactVideoClickListener implements View.OnClickListener {

    private final ContactDetailsFragment fragment;

    ContactVideoClickListener(ContactDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        fragment.sipCallMaker.makeOutgoingCallWithAvatar(fragment.userInfo.getSipStd(), fragment.userInfo.getDisplayStd(), fragment.userInfo.getFotoStd());
    }
}
