/*
 * Sends an HTTP DELETE through Volley and uses Jackson to read the body into an instance of the
 * given GenericJsonEntity subclass. Volley runs parseNetworkResponse off the main thread. On
 * success, deliverResponse hands the entity to the listener; failures go to the error listener
 * passed to the constructor.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.ParseError;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Request that parses a JSON response into a {@link GenericJsonEntity}.
 * 
 */
public class JsonEntityRequest<T extends GenericJsonEntity> extends Request<T> {
    private static final String TAG = JsonEntityRequest.class.getName();
    private Response.Listener<T> listener;
    private ObjectMapper mapper;
    private final Class<T> entityClass;

    public JsonEntityRequest(String url, Class<T> entityClass, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Request.Method.DELETE, url, errorListener);
        // Timeout of 20 seconds, one retry, and Volley's default backoff multiplier.
        setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20L), 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.entityClass = entityClass;
        this.listener = listener;

        mapper = new ObjectMapper();
        // Lets a single JSON value fill a field declared as an array or collection.
        mapper.enable(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_EMPTY);

        AppLog.log(TAG, url);
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            int statusCode = response.statusCode;
            AppLog.debug(TAG, "CODE: " + statusCode + "; JSON:" + json);
            // handle empty body response
            GenericJsonEntity parsedObject = json.isEmpty() ? entityClass.newInstance() : mapper.readValue(json, entityClass);
            parsedObject.setResponseHttpCode(statusCode);
            // Only 200 and 204 count as success. Any other status, such as 404, becomes a
            // VolleyError carrying the raw response even when the body parsed.
            return 204 != statusCode && 200 != statusCode ? Response.error(new VolleyError(response)) : Response.success((T) parsedObject,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure, whether from the charset, Jackson or newInstance, is logged with the
            // URL and reported as a ParseError.
            AppLog.error(TAG, "error for url = " + getUrl(), e);
            return Response.error(new ParseError(e));
        }
    }

}
