/*
 * Binder handed to local clients so they can reach the SipActiveCallService instance directly
 * through its public field.
 */
package unnamed;

import android.os.Binder;

import com.lorrevex.aisteps.sip.api.communication.call.SipActiveCallService;

public final class SipServiceBinder extends Binder {
    public final SipActiveCallService sipService;

    public SipServiceBinder(SipActiveCallService service) {
    	sipService = service;
    }
}
