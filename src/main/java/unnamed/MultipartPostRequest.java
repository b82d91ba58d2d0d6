/*
 * POST request that builds its multipart body once, in the constructor, from PostParameters,
 * writes it out on each getBody call, and decodes the JSON reply with Jackson into the requested
 * class. The content type is read from the same MultipartEntity, so it matches the body written.
 * Files become parts with a MIME type from FormUtils by file name, strings become UTF-8 text
 * parts, and Integer and Double values are sent as text; null values and other types are left out.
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
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class MultipartPostRequest<T> extends Request<T> {
	public static final String tag = MultipartPostRequest.class.getCanonicalName();

	private Response.Listener<T> listener;
	private Class<T> type;
	private ExtraParams extras;

	private ObjectMapper mapper;

	/**
	 * Filled by the constructor; getBody and getBodyContentType both read it.
	 */
	private MultipartEntity multipart = new MultipartEntity((byte) 0);
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	protected void deliverResponse(T response) {
		listener.onResponse(response);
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
			// getBody cannot throw the checked IOException, so the failure is rethrown unchecked.
			throw new RuntimeException("Could not build multipart body", e);
		}
		return bos.toByteArray();
	}

	public MultipartPostRequest(String url, Class<T> type, List<PostParameter> paramsList,
			Listener<T> listener, ErrorListener errorListener) {
		// Delegates with extras set to null.
		this(url, type, paramsList, null, listener, errorListener);
	}

	public MultipartPostRequest(String url, Class<T> type, List<PostParameter> paramsList,
			ExtraParams extras, Listener<T> listener, ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 1, 1.0f));

		this.type = type;
		this.listener = listener;
		this.extras = extras;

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

	public MultipartPostRequest(String url, Class<T> type, List<PostParameter> paramsList,
			ExtraParams extras, Listener<T> listener, ErrorListener errorListener, byte marker) {
		// The byte argument is ignored.
		this(url, type, paramsList, extras, listener, errorListener);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

			AppLog.debug(tag, json);

			// No status check; the reply is parsed whatever status reaches here.
			final T result = mapper.readValue(json, type);
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (IOException e) {
			AppLog.error(tag, "error for url = " + getUrl(), e);
			return Response.error(new ParseError(e));
		}
	}

}
