/*
 * Supplies the two header lines of a file part in a multipart form body: a form-data disposition
 * naming the field and the file, and the content type given by FilePart.
 */
package unnamed;

final class FilePartHeaders implements PartHeaders {
    final FilePart owner;

    final String fieldName;

    final String fileName;

    final String contentType;

    FilePartHeaders(FilePart owner, String fieldName, String fileName, String contentType) {
        this.owner = owner;
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.contentType = contentType;
    }

    @Override
    public final String getDispositionHeader() {
        // For example, field "photo" and file "a.jpg" give: Content-Disposition: form-data;
        // name="photo"; filename="a.jpg"
        return String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"", fieldName, fileName);
    }

    @Override
    public final String getContentTypeHeader() {
        // FilePart substitutes application/octet-stream for a null type before building this
        // object.
        return "Content-Type: " + contentType;
    }
}
