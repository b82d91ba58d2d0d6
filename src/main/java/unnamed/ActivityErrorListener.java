package unnamed;

import android.app.Activity;

import com.android.volley.error.VolleyError;

public final class ActivityErrorListener extends ErrorToastListener {

	private Activity activity;
	private boolean showProgress ;

	private ActivityErrorListener(Activity a) {
		this.activity = a;
		// Because this stays false, onErrorResponse never hides the progress indicator.
		this.showProgress = false;
	}

	/**
	 * The marker argument is not used.
	 */
	public ActivityErrorListener(Activity a, byte marker) {
		this(a);
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		if (showProgress && activity!=null) activity.setProgressBarIndeterminateVisibility(false);
		super.onErrorResponse(error);
		// Called after logging. It only shows anything in debug mode with a non-null activity.
		ErrorToastListener.showToast(activity, error);
	}
}
