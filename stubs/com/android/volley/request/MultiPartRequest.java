/*
 * Stand-in for the Volley fork's multipart request (com.android.volley.request.MultiPartRequest)
 * that no package registry serves. Written from the app's caller (MultipartFileRequest): text
 * parts via addMultipartParam(name, contentType, value), file parts via addFile(name, path), sent
 * as one multipart/form-data body.
 */
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class MultiPartRequest<T> extends Request<T> {
	private static final String CRLF = "\r\n";

	private final Response.Listener<T> listener;
	private final String boundary = "volley-" + UUID.randomUUID().toString().replace("-", "");
	/** Parts in the order they were added: {name, contentType, value, null} or {name, null, null, filePath}. */
	private final List<String[]> parts = new ArrayList<String[]>();

	public MultiPartRequest(int method, String url, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	/** Adds a text part with the given content type, encoded as UTF-8. */
	public void addMultipartParam(String name, String contentType, String value) {
		parts.add(new String[] { name, contentType, value, null });
	}

	/** Adds a file part read from filePath when the request is sent. */
	public void addFile(String name, String filePath) {
		parts.add(new String[] { name, null, null, filePath });
	}

	@Override
	protected void deliverResponse(T response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			for (String[] part : parts) {
				write(body, "--" + boundary + CRLF);
				if (part[3] == null) {
					String type = part[1] == null ? "text/plain" : part[1];
					if (!type.toLowerCase().contains("charset=")) {
						type += "; charset=UTF-8";
					}
					write(body, "Content-Disposition: form-data; name=\"" + part[0] + "\"" + CRLF);
					write(body, "Content-Type: " + type + CRLF + CRLF);
					body.write(part[2] == null ? new byte[0] : part[2].getBytes(StandardCharsets.UTF_8));
				} else {
					File file = new File(part[3]);
					String type = URLConnection.guessContentTypeFromName(file.getName());
					write(body, "Content-Disposition: form-data; name=\"" + part[0] + "\"; filename=\""
							+ file.getName() + "\"" + CRLF);
					write(body, "Content-Type: " + (type == null ? "application/octet-stream" : type) + CRLF + CRLF);
					body.write(Files.readAllBytes(file.toPath()));
				}
				write(body, CRLF);
			}
			write(body, "--" + boundary + "--" + CRLF);
		} catch (IOException e) {
			throw new RuntimeException("Could not build multipart body for " + getUrl(), e);
		}
		return body.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}
}
