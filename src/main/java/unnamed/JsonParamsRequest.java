/*
 * Volley PUT request that sends a map as form parameters and parses the reply into a
 * GenericJsonEntity subclass, copying the HTTP status code into it. Only 200, 201 and 204 count as
 * success; any other status that reaches parsing becomes a VolleyError, and any exception during
 * decoding or mapping becomes a ParseError. deliverResponse casts back to T for the typed
 * listener.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.error.ParseError;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class JsonParamsRequest<T extends GenericJsonEntity> extends Request<GenericJsonEntity> {
	private static final String tag = JsonParamsRequest.class.getName();

	private Response.Listener<T> listener;
	private final Class<T> type;
	private ObjectMapper mapper;
	private Map<String, String> params;

	protected void deliverResponse(GenericJsonEntity response) {
		GenericJsonEntity resp = (GenericJsonEntity) response;
		// For an empty body the delivered object is an empty instance of T.
		listener.onResponse((T) resp);
	}

	public JsonParamsRequest(String url, Class<T> type, Map<String, String> params, Response.Listener<T> listener,
			ErrorListener errorListener) {
		super(Method.PUT, url, errorListener);
		// 20 second initial timeout, at most one retry, backoff multiplier 1.0.
		setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 1, 1.0f));
		this.params = params;
		this.type = type;
		this.listener = listener;
		this.mapper = new ObjectMapper().enable(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
				.setSerializationInclusion(JsonSerialize.Inclusion.NON_EMPTY);;
		AppLog.verbose(tag, url);

	}

	@Override
	protected Map<String, String> getParams() {
		// Volley form-encodes this map as the request body; a null or empty map sends no body.
		return params;
	}

	@Override
	protected Response<GenericJsonEntity> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			int statusCode = response.statusCode;
			AppLog.info(tag, "CODE: " + statusCode + "; JSON:" + json);

			GenericJsonEntity r = null;
			// Empty body: an empty instance of the requested type still records the status code.
			if (json.isEmpty()) {
				r = mapper.readValue("{}", type);
			} else {
				r = mapper.readValue(json, type);
			}

			// The code is stored even when the status check below fails. Example: a 202 reply
			// parses fine but returns Response.error, and the parsed entity is dropped.
			r.setResponseHttpCode(statusCode);
			Response result = (204 == statusCode) || (200 == statusCode) || (201 == statusCode) ? Response.success(r,
					HttpHeaderParser.parseCacheHeaders(response)) : Response.error(new VolleyError(response));

			return result;

		} catch (Exception e) {
			// Every exception is caught. For example, a body of literal null leaves r null, and
			// the resulting NullPointerException also ends as ParseError.
			AppLog.error(tag, "error for url = " + getUrl(), e);
			return Response.error(new ParseError(e));
		}
	}
}
