/*
 * POST request built on the library's MultiPartRequest. The constructor turns each PostParameter
 * into a file part, added by absolute path, or a text/plain part; the reply body is decoded with
 * Jackson into the requested class and passed to the listener. Any other value type, null
 * included, makes the constructor throw RuntimeException, so no request is created.
 */
package unnamed;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.ParseError;
import com.android.volley.request.MultiPartRequest;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class MultipartFileRequest<T> extends MultiPartRequest<T> {
	private static final String tag = MultipartFileRequest.class.getSimpleName();
	private Response.Listener<T> listener;
	private Class<T> type;
	private ObjectMapper mapper;

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@SuppressWarnings("unchecked")
	public MultipartFileRequest(String url, Class<T> clazz, List<PostParameter> params,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// The listener goes to the superclass and is also kept here, because this class's
		// deliverResponse calls it.
		super(Method.POST, url, listener, errorListener);
		this.type = clazz;
		this.listener = listener;
		this.mapper = new ObjectMapper().enable(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		// Iterates params directly, so a null list throws NullPointerException.
		for (PostParameter param : params) {
			Object valueObj = param.value;
			if (valueObj instanceof File) {
				addFile(param.name, ((File) valueObj).getAbsolutePath());
			} else if (valueObj instanceof String) {
				addMultipartParam(param.name, "text/plain", (String) valueObj);
			} else throw new RuntimeException("This post param type in not impelemnted in " + getClass().getSimpleName());
		}
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// No status check, and the cache entry comes from the server's own headers.
			return Response.success(mapper.readValue(json, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (IOException e) {
			Log.e(tag, String.format("Encoding problem parsing API response. NetworkResponse:%s", response.toString()), e);
			return Response.error(new ParseError(e));
		}
	}
}
