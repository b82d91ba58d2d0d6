// Stand-in for the tlccomsip SIP library (a CSipSimple-style service over pjsua), which no registry
// serves; the app keeps this part of it in its own package. Written from the app's calls; the stack
// is com.tlccomsip.service.SipService.
package unnamed;

import android.content.Context;

import com.tlccomsip.api.SipCallSession;
import com.tlccomsip.api.SipProfile;
import com.tlccomsip.api.SipProfileState;

import java.util.ArrayList;

/** Listener the stack tells of account registrations and calls. */
public abstract class SipAccountListener {
	protected final Context listenerContext;

	public SipAccountListener(Context context) {
		this.listenerContext = context;
	}

	/** The registration state of every account after a change; success tells how the change went. */
	public void notifyRegisteredAccounts(ArrayList<SipProfileState> accountInfoList, boolean success) {
	}

	public abstract void onCallSession(SipCallSession callSession);

	public abstract void onProfileStatusChanged(SipProfile profile, int status);

	public abstract void onRegistrationEvent(RegistrationEvent event);
}
