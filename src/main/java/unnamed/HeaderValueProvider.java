package unnamed;

/**
 * Reads a header of a received SIP message by name (HeaderLookup); CallIdUtils takes the Call-ID
 * through it.
 */
public interface HeaderValueProvider {
	/** The header's value, or null or empty when the message has none. */
	String getHeaderValue(String headerName);
}
