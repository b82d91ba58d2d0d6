/*
 * Looks up stored SIP profiles either by sip id or by pjsip account id.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.tlccomsip.api.SipProfile;

import java.util.ArrayList;

public class SipProfileLookup {
	private static final String TAG1 = SipProfileLookup.class.getName();
	
	/**
	 * Returns the first stored profile whose sip id equals sipId, or null when none matches,
	 * including when no profiles are stored.
	 */
	public static SipProfile getExistingAccount(Context context, String sipId) {
		ArrayList<SipProfile> allProfiles = SipProfile.getAllProfiles(context);
		Log.e(TAG1, "getExistingAccount allProfiles size =  " + allProfiles.size());
		for (SipProfile sipProfile : allProfiles) {
			if (sipProfile.getSipId().equals(sipId)) {
				return sipProfile;
			}
		}
		return null;
	}
	
	/**
	 * Resolves the profile for a pjsua account id and returns that profile's sip id.
	 */
	public static String getSipIdByPjsipAccountId(Context context, int pjsipAccountId) {
		SipProfile sipProfile = SipProfile.getProfileFromAccountId(context, pjsipAccountId, null);
		AppLog.debug(TAG1, "SHOULD_NOT_HAPPEN getSipIdByPjsipAccountId sipProfile = " + sipProfile);
		return sipProfile.getSipId();
	}
}
