/*
 * Formats a SIP address as an angle-bracketed URI, optionally preceded by a quoted display name;
 * toString includes the name.
 */
package unnamed;

import android.text.TextUtils;

public final class SipAddress {
	public String displayName = "";
	public String user = "";
	public String host = "";
	public String scheme = "";

	public final String toSipUri(boolean useDisplayName) {
		StringBuffer sb = new StringBuffer();
		if (TextUtils.isEmpty(this.scheme)) {
			sb.append("<sip:");
		} else {
			sb.append("<" + this.scheme + ":");
		}

		if (!TextUtils.isEmpty(this.user)) {
			sb.append(SipUriUtils.encodeUser(this.user) + "@");
		}

		sb.append(this.host + ">");
		// The name goes in front of the URI: display name A and host h, with no user or scheme,
		// give "A" <sip:h>; quotes become %22 and backslashes %5C.
		if (useDisplayName && !TextUtils.isEmpty(this.displayName)) {
			sb.insert(0, " ");
			sb.insert(0,
					'"'
							+ this.displayName.replace("\"", "%22").replace(
									"\\", "%5C") + '"');
		}

		return sb.toString();
	}

	@Override
	public final String toString() {
		return toSipUri(true);
	}
}
