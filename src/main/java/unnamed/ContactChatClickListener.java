/*
 * Opens the chat screen for the contact shown by a ContactDetailsFragment, handing over the
 * contact's SIP id and display name as intent extras.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.lorrevex.aisteps.ui.communication.chat.activity.ChatActivity;

final class ContactChatClickListener implements View.OnClickListener {

    private final ContactDetailsFragment fragment;

    ContactChatClickListener(ContactDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        // create intent to start activity
        final Intent intent = new Intent(fragment.getActivity(), ChatActivity.class);
        // Requests new-task launch behaviour for the chat activity rather than a plain launch on
        // the current task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // add extras
        intent.putExtra("EXTRA_REMOTE_SIP_ID", fragment.userInfo.getSipStd());
        intent.putExtra("EXTRA_REMOTE_DISPLAY_NAME", fragment.userInfo.getDisplayStd());
        // start activity
        fragment.startActivity(intent);
    }
}
