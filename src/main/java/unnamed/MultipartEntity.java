package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * A multipart/form-data body: the parts in the order added, each opened by the boundary
 * delimiter, then the closing delimiter. The boundary is random.
 */
public class MultipartEntity {
    private final MultipartBoundary boundary;

    private final List<MultipartPart> parts = new ArrayList<MultipartPart>();

    /**
     * The marker argument is not used.
     */
    public MultipartEntity(byte marker) {
        boundary = new MultipartBoundary(null);
    }

    public void addPart(MultipartPart part) {
        parts.add(part);
    }

    /** Content-Type: multipart/form-data; boundary=... */
    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary.boundary);
    }

    public void writeTo(OutputStream out) throws IOException {
        for (MultipartPart part : parts) {
            part.writeTo(out, boundary);
        }
        out.write(boundary.closeDelimiterBytes);
        out.flush();
    }
}
