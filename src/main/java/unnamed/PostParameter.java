/*
 * Name and value pair read directly by the multipart requests, which pick an encoding from the
 * value's runtime class; the public constructor always sets the octet-stream default content type.
 */
package unnamed;

public final class PostParameter<T> {

	public PostParameter(String name, T value) {
		this(name, value, DEFAULT_MIME);
	}

	private PostParameter(String name, T value, String mime) {
		this.name = name;
		this.value = value;
		this.contentType = mime;
	}

	String name;
	private String contentType;
	T value;

	private static final String DEFAULT_MIME = "application/octet-stream";

	@Override
	public final String toString() {
		return "PostParameter{name='" + name + "', value=" + value + '}';
	}
}
