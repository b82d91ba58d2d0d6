// Stand-in for the tlccomsip SIP library (a CSipSimple-style service over pjsua), which no registry
// serves; the app keeps this part of it in its own package. Written from the app's calls; the stack
// is com.tlccomsip.service.SipService.
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.tlccomsip.api.SipProfile;

import org.pjsip.pjsua.pj_str_t;

public class PjStrUtils {

	/** The Java string of a pj_str_t; null for null. */
	public static String toJavaString(pj_str_t str) {
		return str != null ? str.getPtr() : null;
	}

	/** The Java string of a pj_str_t; "" for null. */
	public static String asString(pj_str_t str) {
		String s = toJavaString(str);
		return s != null ? s : "";
	}

	/** Content Uri of the profile of a stack account id. */
	public static Uri buildAccountUri(Context context, int accountId) {
		return ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, accountId);
	}
}
