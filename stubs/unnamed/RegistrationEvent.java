// Stand-in for the tlccomsip SIP library (a CSipSimple-style service over pjsua), which no registry
// serves; the app keeps this part of it in its own package. Written from the app's calls; the stack
// is com.tlccomsip.service.SipService.
package unnamed;

/** A registration change of one account, as reported to SipAccountListener. */
public class RegistrationEvent {
	public final int accountId;
	public final int statusCode;

	public RegistrationEvent(int accountId, int statusCode) {
		this.accountId = accountId;
		this.statusCode = statusCode;
	}
}
