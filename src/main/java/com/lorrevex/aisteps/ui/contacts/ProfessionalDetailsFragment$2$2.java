/*
 * Click handler attached to the profile's video button that places an outgoing call, with avatar,
 * to the SIP id, display name and photo captured from the profile response.
 */
package com.lorrevex.aisteps.ui.contacts;

import android.view.View;

final class ProfessionalDetailsFragment$2$2
	implements View.OnClickListener
{
	final ProfessionalDetailsFragment$2 listener;
	final String sipId;
	final String displayName;
	final String photo;

	public final void onClick(View paramAnonymousView){
		// Uses the call maker's non-audio variant, unlike the call button's handler, with the same
		// three captured values.
		listener.fragment.sipCallMaker.makeOutgoingCallWithAvatar(sipId, displayName, photo);
	}

	ProfessionalDetailsFragment$2$2(ProfessionalDetailsFragment$2 paramProfessionalDetailsFragment$2, String paramString1, String paramString2, String paramString3){
		listener = paramProfessionalDetailsFragment$2;
		sipId = paramString1;
		displayName = paramString2;
		photo = paramString3;
	}
}
