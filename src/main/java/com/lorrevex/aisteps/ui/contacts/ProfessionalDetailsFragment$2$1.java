/*
 * Click handler for the profile's call button that starts an outgoing call to the professional,
 * passing the SIP id, display name and photo captured when the profile response arrived.
 */
package com.lorrevex.aisteps.ui.contacts;

import android.view.View;

final class ProfessionalDetailsFragment$2$1
	implements View.OnClickListener
{
	final ProfessionalDetailsFragment$2 listener;
	final String sipId;
	final String displayName;
	final String photo;

	public final void onClick(View paramAnonymousView){
		// Reaches the call maker through the outer listener's fragment, so the fragment's injected
		// fields must still be set at click time.
		listener.fragment.sipCallMaker.makeOutgoingAudioCallWithAvatar(sipId, displayName, photo);
	}

	ProfessionalDetailsFragment$2$1(ProfessionalDetailsFragment$2 paramProfessionalDetailsFragment$2, String paramString1, String paramString2, String paramString3){
		listener = paramProfessionalDetailsFragment$2;
		sipId = paramString1;
		displayName = paramString2;
		photo = paramString3;
	}
}
