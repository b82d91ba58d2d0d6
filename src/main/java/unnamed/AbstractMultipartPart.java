package unnamed;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

/**
 * Base class for multipart body parts. Subclasses must set headersProvider in their constructor,
 * before any header bytes are requested.
 */
abstract class AbstractMultipartPart implements MultipartPart {
    /**
     * Line separator as specified by the multipart bodypart format.
     */
    protected static final byte[] CRLF = EncodingUtils.getAsciiBytes("\r\n");

    protected PartHeaders headersProvider;

    private byte[] cachedHeaders;

    private static void appendString(ByteArrayBuffer bab, String s) {
        appendBytes(bab, EncodingUtils.getAsciiBytes(s));
    }

    private static void appendBytes(ByteArrayBuffer bab, byte[] bytes) {
        bab.append(bytes, 0, bytes.length);
    }

    /**
     * Header bytes are built once and reused, so writeTo and getContentLength see the same length.
     * After the first call the part stays tied to that boundary; a different boundary passed later
     * is ignored.
     */
    protected final byte[] getHeaderBytes(MultipartBoundary boundary) {
        if (cachedHeaders == null) {
            if (headersProvider == null) {
                throw new RuntimeException("Uninitialized headersProvider");
            }
            /*
             * Pre-compute and cache the headers before transferred. This forces
			 * the headers to be flushed. If some settings of the stream are
			 * changed after this point (ex. encoding), the headers are already
			 * used, which causes the server to receive wrong data.
			 * 
			 * Assumption - the fields used by the headers should not be changed
			 * after the headersProvider object is initialized.
			 */
            final ByteArrayBuffer baf = new ByteArrayBuffer(256); // Estimate the
                                                                    // max size
            appendBytes(baf, boundary.delimiterBytes);
            // Layout: delimiter line, disposition line, content-type line, then an empty line, all
            // ASCII-encoded.
            appendString(baf, headersProvider.getDispositionHeader());
            appendBytes(baf, CRLF);
            appendString(baf, headersProvider.getContentTypeHeader());
            appendBytes(baf, CRLF);
            // CRLF after part header
            appendBytes(baf, CRLF);

            cachedHeaders = baf.toByteArray();
        }
        return cachedHeaders;
    }

}
