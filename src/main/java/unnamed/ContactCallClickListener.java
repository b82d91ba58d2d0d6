/*
 * Starts an audio call to the contact shown by a ContactDetailsFragment, passing the contact's SIP
 * id, display name and photo to the fragment's call maker.
 */
package unnamed;

import android.view.View;

final class ContactCallClickListener implements View.OnClickListener {

    private final ContactDetailsFragment fragment;

    ContactCallClickListener(ContactDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        fragment.sipCallMaker.makeOutgoingAudioCallWithAvatar(fragment.userInfo.getSipStd(), fragment.userInfo.getDisplayStd(), fragment.userInfo.getFotoStd());
    }
}
