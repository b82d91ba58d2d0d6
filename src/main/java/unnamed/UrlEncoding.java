/*
 * URL-encodes a string with a named charset and turns an unsupported charset name into an
 * unchecked IllegalArgumentException.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlEncoding {
    public static String urlEncode(String s, String charsetName) {
        try {
            return URLEncoder.encode(s, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
