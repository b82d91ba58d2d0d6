/*
 * Holds a transport endpoint, which defaults to an empty host, port 5060 and scheme sip.
 */
package unnamed;

public final class SipTransportConfig {
	public String host = "";
	public int port = 5060;
	public String scheme = "sip";
}
