/*
 * Keeps the keyguard off while an activity shows. attach must run first to get a KeyguardLock from
 * the system service. acquire then disables the keyguard and sets disabled, and release re-enables
 * it only if acquire has run.
 */
package unnamed;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;

/**
 * Call screen {@link android.app.KeyguardManager} implementation.
 * <p>
 * Disables the keyguard for inCallActivity
 * 
 */
public final class KeyguardStrategy extends ScreenStrategy {
	private KeyguardManager keyguardManager;
	private KeyguardManager.KeyguardLock keyguardLock;
	private Context context;
	private boolean disabled = false;

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void release() {
		if (disabled) {
			keyguardLock.reenableKeyguard();
		}
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void attach(final Activity activity) {
		context = activity;
		keyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager
				.newKeyguardLock("com.csipsimple.inCallKeyguard");
	}

	@Override
	public void acquire() {
		disabled = true;
		keyguardLock.disableKeyguard();
	}
}
