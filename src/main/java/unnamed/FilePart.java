package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sends a file's bytes as one multipart part.
 */
public final class FilePart extends AbstractMultipartPart {
    private final File file;

    /**
     * @param fieldName the name of the form field.
     * @param file      the source file.
     * @param fileName  the file name to send. In case of null, the source file's name is used.
     * @param type      the content's type. In case of null, "application/octet-stream" is used.
     */
    public FilePart(String fieldName, File file, String fileName, String type) {
        if (file == null) {
            throw new IllegalArgumentException("File may not be null");
        }
        if (fieldName == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.file = file;

        if (fileName == null)
            fileName = file.getName();

        if (type == null)
            type = "application/octet-stream";

        headersProvider = new FilePartHeaders(this, fieldName, fileName, type);
    }

    @Override
    public final void writeTo(OutputStream out, MultipartBoundary boundary) throws IOException {
        // Writes the header bytes, then the file in 4096-byte chunks, then CRLF. The file stream
        // is closed even when a write throws.
        out.write(getHeaderBytes(boundary));

        InputStream inputStream = new FileInputStream(file);
        try {
            byte[] tmp = new byte[4096];
            int len;
            while ((len = inputStream.read(tmp)) != -1) {
                out.write(tmp, 0, len);
            }
        } finally {
            inputStream.close();
        }
        out.write(CRLF);
    }

    @Override
    public final long getContentLength(MultipartBoundary boundary) {
        // Must equal what writeTo emits. For example, a 100-byte header and a 1000-byte file give
        // 1102. If the file changes size before writeTo runs, the two no longer agree.
        return getHeaderBytes(boundary).length + file.length() + CRLF.length;
    }
}
