package unnamed;

/**
 * Supplies the header lines of one multipart part (without line ends); AbstractMultipartPart
 * writes them after the boundary delimiter.
 */
interface PartHeaders {
    /** For example: Content-Disposition: form-data; name="note" */
    String getDispositionHeader();

    /** For example: Content-Type: text/plain */
    String getContentTypeHeader();
}
