// Stand-in for the tlccomsip SIP library (a CSipSimple-style service over pjsua), which no registry
// serves; the app keeps this part of it in its own package. Written from the app's calls; the stack
// is com.tlccomsip.service.SipService.
package unnamed;

import android.net.Uri;

/** SIP URI helpers for contacts like "\"Name\" <sip:user@host;transport=tls>". */
public class SipUriUtils {
	/** Characters RFC 3261 allows unescaped in the user part, besides letters and digits. */
	private static final String USER_ALLOWED = "-_.!~*'()&=+$,;?/";

	/** Escapes a user name for the user part of a SIP URI. */
	public static String encodeUser(String user) {
		return Uri.encode(user, USER_ALLOWED);
	}

	/** "user@host" of a contact, without display name, brackets, scheme or parameters. */
	public static String cleanSipUri(String contact) {
		if (contact == null) {
			return null;
		}
		String s = contact.trim();
		int lt = s.indexOf('<');
		if (lt >= 0) {
			int gt = s.indexOf('>', lt);
			s = s.substring(lt + 1, gt > lt ? gt : s.length());
		}
		if (s.startsWith("sip:") || s.startsWith("sips:")) {
			s = s.substring(s.indexOf(':') + 1);
		}
		int semi = s.indexOf(';');
		return semi >= 0 ? s.substring(0, semi) : s;
	}

	/** The canonical "sip:user@host" of a contact. */
	public static String toSipUri(String contact) {
		String clean = cleanSipUri(contact);
		return clean != null ? "sip:" + clean : null;
	}

	/** The decoded user part of a contact, e.g. "100" for "<sip:100@host>". */
	public static String extractSipId(String contact) {
		String clean = cleanSipUri(contact);
		if (clean == null) {
			return null;
		}
		int at = clean.indexOf('@');
		return Uri.decode(at >= 0 ? clean.substring(0, at) : clean);
	}
}
