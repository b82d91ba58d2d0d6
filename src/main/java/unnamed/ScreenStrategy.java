package unnamed;

import android.app.Activity;

/**
 * Abstract the mechanism used to play with keyguard to achieve the goals of removing keyguard when user needs to see incoming call.
 * 
 */
public abstract class ScreenStrategy {

	/**
	 * Attach the mechanism to an activity.
	 * 
	 * @param activity
	 *            the activity the mechanism is attached to
	 */
	public abstract void attach(Activity activity);

	/**
	 * Release the keyguard mechanism.
	 */
	public abstract void release();

	/**
	 * Acquire the mechanism to deal with keyguard.
	 */
	public abstract void acquire();
}
