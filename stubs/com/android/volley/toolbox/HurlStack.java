/*
 * Stand-in for the Volley fork's HTTP stack (com.android.volley.toolbox) that no package registry
 * serves: sends one request over HttpURLConnection and returns status, headers and body.
 *
 * THE HOST SETTING lives here, in rewriteUrl(): when the Java system property "aisteps.backend"
 * is set (for example -Daisteps.backend=http://127.0.0.1:8089), every request whose URL host ends
 * with ".example" is sent to that address instead: scheme, host and port are replaced by the
 * property's, path and query are kept. Example: https://api.service.example/rvil/rest/x.php?a=1
 * goes to http://127.0.0.1:8089/rvil/rest/x.php?a=1. Without the property, or for other hosts,
 * the URL is used as written. The request keeps its original URL (getUrl(), cache keys); only the
 * connection goes elsewhere.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HurlStack {
	/** System property naming the backend stand-in, e.g. http://127.0.0.1:8089. */
	public static final String BACKEND_PROPERTY = "aisteps.backend";

	/** The host setting: *.example URLs go to the backend named by aisteps.backend. */
	public static String rewriteUrl(String url) {
		String backend = System.getProperty(BACKEND_PROPERTY);
		if (backend == null || backend.trim().isEmpty() || url == null) {
			return url;
		}
		try {
			URI uri = new URI(url);
			String host = uri.getHost();
			if (host == null || !host.toLowerCase().endsWith(".example")) {
				return url;
			}
			String base = backend.trim();
			while (base.endsWith("/")) {
				base = base.substring(0, base.length() - 1);
			}
			StringBuilder rewritten = new StringBuilder(base);
			String path = uri.getRawPath();
			rewritten.append(path == null || path.isEmpty() ? "/" : path);
			if (uri.getRawQuery() != null) {
				rewritten.append('?').append(uri.getRawQuery());
			}
			return rewritten.toString();
		} catch (URISyntaxException e) {
			return url;
		}
	}

	/** Sends the request once with the given connect and read timeout. */
	public static NetworkResponse performRequest(Request<?> request, int timeoutMs) throws IOException {
		URL url = new URL(rewriteUrl(request.getUrl()));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setRequestMethod(methodName(request.getMethod()));
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (request.getMethod() == Request.Method.POST || request.getMethod() == Request.Method.PUT) {
				byte[] body = request.getBody();
				if (body != null) {
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", request.getBodyContentType());
					connection.setFixedLengthStreamingMode(body.length);
					OutputStream out = connection.getOutputStream();
					try {
						out.write(body);
					} finally {
						out.close();
					}
				}
			}
			int status = connection.getResponseCode();
			if (status == -1) {
				throw new IOException("Could not retrieve response code from HttpUrlConnection.");
			}
			Map<String, String> headers = new HashMap<String, String>();
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				if (header.getKey() != null && !header.getValue().isEmpty()) {
					headers.put(header.getKey(), header.getValue().get(header.getValue().size() - 1));
				}
			}
			InputStream in;
			try {
				in = connection.getInputStream();
			} catch (IOException e) {
				in = connection.getErrorStream();
			}
			return new NetworkResponse(status, readFully(in), headers);
		} finally {
			connection.disconnect();
		}
	}

	private static String methodName(int method) {
		switch (method) {
		case Request.Method.POST:
			return "POST";
		case Request.Method.PUT:
			return "PUT";
		case Request.Method.DELETE:
			return "DELETE";
		default:
			return "GET";
		}
	}

	private static byte[] readFully(InputStream in) throws IOException {
		if (in == null) {
			return new byte[0];
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
