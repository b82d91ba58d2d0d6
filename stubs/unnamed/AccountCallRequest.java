// Stand-in for the tlccomsip SIP library (a CSipSimple-style service over pjsua), which no registry
// serves; the app keeps this part of it in its own package. Written from the app's calls; the stack
// is com.tlccomsip.service.SipService.
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * A call through an account that is not a SIP account (ids below -1): the stand-in knows only the
 * phone's own dialer, so the request yields the number to dial and an intent that dials it.
 */
public class AccountCallRequest {
	private final Context context;
	public String outgoingNumber;
	public PendingIntent pendingIntent;

	public AccountCallRequest(Context context) {
		this.context = context;
	}

	public void requestCall(Long accountId, String uri, CallRequestListener listener) {
		outgoingNumber = SipUriUtils.extractSipId(uri);
		Intent dial = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", outgoingNumber, null));
		dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pendingIntent = PendingIntent.getActivity(context, 0, dial,
				Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
		listener.onResult(this);
	}
}
