/*
 * Volley listener that casts each response to a BaseStatusResponse subtype and sorts it: null
 * responses are ignored, error responses have their message logged and, in debug mode with an
 * activity, toasted, and all other responses go to the subclass's onSuccess.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Response;
import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;

public abstract class StatusResponseListener<T extends BaseStatusResponse> implements Response.Listener {

	private static final String tag = StatusResponseListener.class.getName();

	public StatusResponseListener(Activity a) {
		super();
		this.activity = a;
	}

	/**
	 * No activity is set, so error toasts never show.
	 */
	public StatusResponseListener() {
		super();
	}

	protected abstract void onSuccess(T response);

	private Activity activity;

	protected void handleResponse(T response) {

		if(response!=null) {
			if (response.isError()) {
				AppLog.debug(tag, "volley response error message = " + response.getMsg());
				if (AppLog.debugMode && activity != null) Toast.makeText(activity, response.getMsg(), Toast.LENGTH_LONG).show();
			} else {

				onSuccess(response);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(Object o) {
		T r = (T) o;
		handleResponse(r);
	}

}
