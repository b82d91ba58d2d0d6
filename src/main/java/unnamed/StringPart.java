package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A text form field whose value is encoded to bytes once, at construction.
 */
public final class StringPart extends AbstractMultipartPart {
    /**
     * Contents of this part.
     */
    private final byte[] valueBytes;

    public StringPart(String fieldName, String value) {
        this(fieldName, value, null);
    }

    /**
     * @param fieldName  The name to give this part
     * @param value      The value of this part
     * @param charsetUrl The charset to be used to encode the value. In case of null,
     *                   ISO-8859-1 is used.
     */
    public StringPart(String fieldName, String value, String charsetUrl) {
        if (fieldName == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("Value may not be null");
        }
        // URL-encoded as US-ASCII so the name fits the ASCII header. For example, "my field"
        // becomes "my+field".
        fieldName = UrlEncoding.urlEncode(fieldName, "US-ASCII");

        String charset = charsetUrl;
        if (charset == null)
            charset = "ISO-8859-1";
        try {
            // Encoding here makes the length a byte count, not a character count. An unknown
            // charset name is rethrown as RuntimeException.
            valueBytes = value.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        headersProvider = new StringPartHeaders(this, fieldName);
    }

    @Override
    public final void writeTo(OutputStream out, MultipartBoundary boundary) throws IOException {
        out.write(getHeaderBytes(boundary));
        out.write(valueBytes);
        out.write(CRLF);
    }

    @Override
    public final long getContentLength(MultipartBoundary boundary) {
        // Matches writeTo: header bytes plus value bytes plus 2 for CRLF.
        return getHeaderBytes(boundary).length + valueBytes.length + CRLF.length;
    }
}
