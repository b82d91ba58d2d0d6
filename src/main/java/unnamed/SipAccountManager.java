/*
 * Listens for SIP account events through SipAccountListener and adds logging to the
 * registered-accounts notification; the call, profile-status and registration callbacks have empty
 * bodies. The Context given at construction is passed to the base class and also kept for the
 * context supplier.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.tlccomsip.api.SipCallSession;
import com.tlccomsip.api.SipProfile;
import com.tlccomsip.api.SipProfileState;

import java.util.ArrayList;

public class SipAccountManager extends SipAccountListener {

	private static final String TAG1 = SipAccountManager.class.getName();
	
	final Context context;
	private SipProfileLookup profileLookup = new SipProfileLookup();
	private BaseContextHolder contextSupplier = new BaseContextHolder() {
		@Override
		public final Context getContext() {
			return context;
		}
	};

	public SipAccountManager(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	public final synchronized void notifyRegisteredAccounts(ArrayList<SipProfileState> accountInfoList, boolean success) {
		super.notifyRegisteredAccounts(accountInfoList, success);
		AppLog.debug(TAG1, "notifyRegisteredAccounts");
		Log.e(TAG1, "notifyRegisteredAccounts");
	}

	@Override
	public final void onCallSession(SipCallSession calSession) {}

	@Override
	public final void onProfileStatusChanged(SipProfile profile, int status) {}

	@Override
	public final void onRegistrationEvent(RegistrationEvent evenBag) {}
}
