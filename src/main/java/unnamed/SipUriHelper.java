/*
 * Builds a SIP URI by putting the sip: scheme before the id and a fixed host part after it.
 */
package unnamed;

public final class SipUriHelper {
    public static String toSipUri(String sipId) {
        return "sip:" + sipId + "@vod.example";
    }
}
