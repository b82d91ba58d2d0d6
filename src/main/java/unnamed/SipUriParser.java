/*
 * Pulls the user part out of SIP URIs.
 */
package unnamed;

import com.tlccomsip.api.SipCallSession;

public class SipUriParser {
	private static final String TAG = SipUriParser.class.getName();

	public static String getRemoteSipId(SipCallSession call) {
		return extractUser(SipUriUtils.toSipUri(call.remoteContact));
	}

	/**
	 * sip:bob@host splits to sip:bob, then bob. Input with no ':' before '@' throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String extractUser(String uri) {
		String user = uri.split("@")[0];

		String sipId = user.split(":")[1];
		return sipId;
	}
}
