/*
 * Activity-bound response listener: on each response it hides the activity's indeterminate
 * progress indicator, then passes the response to the inherited status check, which reports error
 * responses and sends the others to onSuccess.
 */
package unnamed;

import android.app.Activity;

import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;

public abstract class ActivityResponseListener<T extends BaseStatusResponse> extends StatusResponseListener {

	private static final String tag2 = ActivityResponseListener.class.getName();
	private boolean showProgress ;

	public ActivityResponseListener(Activity a) {
		super(a);
		this.activity2 = a;
		this.showProgress = true;
	}

	private Activity activity2;

	@Override
	protected void handleResponse(BaseStatusResponse response) {
		super.handleResponse((T) response);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(Object o) {
		T r = (T) o;
		// Hiding happens before handleResponse, so the indicator clears for error responses as
		// well as successes; a null activity skips it.
		if (showProgress && activity2!=null) activity2.setProgressBarIndeterminateVisibility(false);
		handleResponse(r);
	}

	/**
	 * Subclasses that take over handleResponse never reach onSuccess, so it need not be written.
	 */
	@Override
	protected void onSuccess(BaseStatusResponse response) {
	}
}
