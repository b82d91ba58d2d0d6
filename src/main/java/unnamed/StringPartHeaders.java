/*
 * Supplies the header lines of a text form field in a multipart body: a form-data disposition
 * carrying the field name, which StringPart has already URL-encoded, and a fixed text/plain
 * content type.
 */
package unnamed;

final class StringPartHeaders implements PartHeaders {
    final StringPart owner;

    final String fieldName;

    StringPartHeaders(StringPart owner, String fieldName) {
        this.owner = owner;
        this.fieldName = fieldName;
    }

    @Override
    public final String getDispositionHeader() {
        return String.format("Content-Disposition: form-data; name=\"%s\"", fieldName);
    }

    @Override
    public final String getContentTypeHeader() {
        return "Content-Type: text/plain";
    }
}
