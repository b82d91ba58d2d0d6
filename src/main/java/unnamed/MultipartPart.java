package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A body part that writes itself and reports its exact byte length for a given boundary.
 */
public interface MultipartPart {
    public void writeTo(OutputStream outputStream, MultipartBoundary boundary) throws IOException;

    /**
     * Returns contentLength of this part in bytes, using the specified boundary
     */
    public long getContentLength(MultipartBoundary boundary);
}
