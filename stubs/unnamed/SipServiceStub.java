// Stand-in for the tlccomsip SIP library (a CSipSimple-style service over pjsua), which no registry
// serves; the app keeps this part of it in its own package. Written from the app's calls; the stack
// is com.tlccomsip.service.SipService.
package unnamed;

import android.os.Binder;
import android.os.IBinder;

/** The binder side of ISipService (ISipService.Stub in the library). The stand-in runs in-process. */
public abstract class SipServiceStub extends Binder implements ISipService {

	public static ISipService asInterface(IBinder binder) {
		return binder instanceof ISipService ? (ISipService) binder : null;
	}
}
