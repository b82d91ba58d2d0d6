/*
 * Opens the chat screen with the professional when the chat button is clicked, handing over the
 * SIP id and display name captured from the profile response as intent extras.
 */
package com.lorrevex.aisteps.ui.contacts;

import android.content.Intent;
import android.view.View;

import com.lorrevex.aisteps.ui.communication.chat.activity.ChatActivity;

final class ProfessionalDetailsFragment$2$3
	implements View.OnClickListener
{
	final ProfessionalDetailsFragment$2 listener;
	final String sipId;
	final String displayName;

	public final void onClick(View view){
		Intent chatIntent = new Intent(listener.fragment.context, ChatActivity.class);
		// The intent is built from the injected context rather than the activity, and a context
		// that is not an activity needs this flag to start an activity.
		chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		chatIntent.putExtra("EXTRA_REMOTE_SIP_ID", sipId);
		chatIntent.putExtra("EXTRA_REMOTE_DISPLAY_NAME", displayName);
		listener.fragment.startActivity(chatIntent);
	}

	ProfessionalDetailsFragment$2$3(ProfessionalDetailsFragment$2 listener, String paramString1, String paramString2){
		this.listener = listener;
		sipId = paramString1;
		displayName = paramString2;
	}
}
