package unnamed;

import android.app.Activity;

import com.android.volley.error.VolleyError;

public class ActivityErrorListener extends ErrorToastListener {

	private Activity activity;
	private boolean showProgress ;

	public ActivityErrorListener(Activity a) {
		this.activity = a;
		// Left false here, so onErrorResponse hides the progress indicator only for the boolean ctor.
		this.showProgress = false;
	}

	/**
	 * The marker argument is not used.
	 */
	public ActivityErrorListener(Activity a, byte marker) {
		this(a);
	}

	/**
	 * With showProgress true, an error also hides the activity's progress indicator.
	 */
	public ActivityErrorListener(Activity a, boolean showProgress) {
		this(a);
		this.showProgress = showProgress;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (showProgress && activity!=null) activity.setProgressBarIndeterminateVisibility(false);
		super.onErrorResponse(error);
		// Called after logging. It only shows anything in debug mode with a non-null activity.
		ErrorToastListener.showToast(activity, error);
	}
}
