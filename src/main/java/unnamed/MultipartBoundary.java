/*
 * Holds the boundary string of a multipart body and its two ASCII byte forms: the delimiter that
 * opens each part and the close delimiter that ends the body. A null or empty boundary is replaced
 * by a random one.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Random;

import org.apache.http.util.EncodingUtils;

final class MultipartBoundary {
    private static final char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
            .toCharArray();

    final String boundary;

    final byte[] delimiterBytes;

    final byte[] closeDelimiterBytes;

    MultipartBoundary(String boundary) {
        if (TextUtils.isEmpty(boundary))
            boundary = generateBoundary();
        this.boundary = boundary;

        // For boundary abc, the delimiter is --abc followed by CRLF and the close delimiter is
        // --abc-- followed by CRLF.
        String delimiter = "--" + boundary + "\r\n";
        String closeDelimiter = "--" + boundary + "--\r\n";
        delimiterBytes = EncodingUtils.getAsciiBytes(delimiter);
        closeDelimiterBytes = EncodingUtils.getAsciiBytes(closeDelimiter);
    }

    private static String generateBoundary() {
        Random rand = new Random();

        int count = rand.nextInt(11) + 30; // a random size from 30 to 40

        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
        }
        return sb.toString();
    }
}
