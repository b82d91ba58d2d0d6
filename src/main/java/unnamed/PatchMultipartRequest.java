/*
 * Multipart request sent as HTTP POST with an X-HTTP-Method-Override: PATCH header, so a server
 * that honours the header treats it as PATCH. The body is built once in the constructor from
 * PostParameters and written out on each getBody call. The reply is parsed into a
 * GenericJsonEntity subclass that records the status code: 200 and 204 succeed, any other status
 * becomes VolleyError, and any exception becomes ParseError.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyLog;
import com.android.volley.error.ParseError;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class PatchMultipartRequest<T extends GenericJsonEntity> extends Request<GenericJsonEntity> {
	public static final String tag = PatchMultipartRequest.class.getCanonicalName();

	private Response.Listener<T> listener;
	private Class<T> type;
	private ExtraParams extras;

	private ObjectMapper mapper;

	/**
	 * Filled by the constructor; getBody and getBodyContentType both read it.
	 */
	private MultipartEntity multipart = new MultipartEntity((byte) 0);
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	protected void deliverResponse(GenericJsonEntity response) {
		GenericJsonEntity resp = (GenericJsonEntity) response;
		// For an empty body the delivered object is an empty instance of T.
		listener.onResponse((T) resp);
	}

	@Override
	public String getBodyContentType() {
		return multipart.getContentType().getValue();
	}

	@Override
	public byte[] getBody() {
		// Each call writes the whole entity into memory, file contents included.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			multipart.writeTo(bos);
		} catch (IOException e) {
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
			throw new RuntimeException(e);
		}
		return bos.toByteArray();
	}

	@Override
	public Map<String, String> getHeaders() {
		// The base headers are copied into a new map before the override is added, so the map
		// returned by super is left unchanged.
		Map headers = new HashMap(super.getHeaders());
		headers.put("X-HTTP-Method-Override", "PATCH");
		return headers;
	}

	public PatchMultipartRequest(String url, Class<T> type, List<PostParameter> paramsList, Listener<T> listener, ErrorListener errorListener) {
		// POST goes on the wire; the PATCH meaning travels only in the header.
		super(Method.POST, url, errorListener);
		setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 1, 1.0f));

		this.type = type;
		this.listener = listener;
		this.extras = null;
		mapper = new ObjectMapper();
		mapper.enable(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		mapper.setDateFormat(dateFormat);

		AppLog.debug(tag, url);

		try {
			if(paramsList != null) {
				for (PostParameter param : paramsList) {
					if (param.value != null) {

						// Exact class match: subclasses of File and other numeric types such as
						// Long fall through to the last branch and are only logged.
						if (param.value.getClass() == File.class) {

							File f = (File) param.value;
							multipart.addPart(new FilePart(param.name, f, f.getName(), FormUtils
									.getMimeType(f.getName())));

						} else if (param.value.getClass() == String.class) {

							multipart.addPart(new StringPart(param.name, (String) param.value,
									"UTF-8"));
						} else if (param.value.getClass() == Integer.class
								|| param.value.getClass() == Double.class) {

							// Integer and Double go through the StringPart constructor that takes
							// no charset.
							multipart.addPart(new StringPart(param.name, "" + param.value));
						} else {
							AppLog.debug(tag, param.name + " not sent");
						}
					}
				}
			}
			
		} catch (Exception e) {
			// Any exception while adding parts is logged and swallowed, so the request is still
			// created with the parts added before the failure.
			AppLog.error(tag, "BUILD MULTIPART ENTITY", e);
		}
	}

	public PatchMultipartRequest(String url, Class<T> type, List<PostParameter> paramsList, Listener<T> listener,
			ErrorListener errorListener, byte marker) {
		// The byte argument is ignored.
		this(url, type, paramsList, listener, errorListener);
	}

	@Override
	protected Response<GenericJsonEntity> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			int statusCode = response.statusCode;
			AppLog.info(tag, "CODE: " + statusCode + "; JSON:" + json);

			GenericJsonEntity r = null;
			// An empty body, as with 204, yields an empty instance of the requested type so the
			// status code can still be recorded.
			if (json.isEmpty()) {
				r = mapper.readValue("{}", type);
			} else {
				r = mapper.readValue(json, type);
			}

			r.setResponseHttpCode(statusCode);
			// Unlike JsonParamsRequest, 201 is not a success here: a 201 reply returns
			// Response.error and the parsed entity is dropped.
			Response result = (204 == statusCode) || (200 == statusCode) ? Response.success(r, HttpHeaderParser.parseCacheHeaders(response)) : Response.error(new VolleyError(response));
			return result;

		} catch (Exception e) {
			// Every exception is caught, including a NullPointerException when the body is literal
			// null.
			AppLog.error(tag, "error for url = " + getUrl(), e);
			return Response.error(new ParseError(e));
		}
	}

}
