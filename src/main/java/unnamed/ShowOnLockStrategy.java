package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Call screen strategy that shows the activity over the keyguard.
 * 
 */
public final class ShowOnLockStrategy extends ScreenStrategy {
	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void release() {
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void attach(final Activity activity) {
		// Lets this window appear over the keyguard. acquire and release do nothing, so the flag
		// stays for the window's lifetime.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	@Override
	public void acquire() {
	}

}
