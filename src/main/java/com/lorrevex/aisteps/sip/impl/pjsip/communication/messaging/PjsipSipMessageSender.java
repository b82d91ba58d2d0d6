/*
 * Sends queued undelivered messages through a remote SIP service connection and reports whether
 * that service's stack has started. isSipAvailable asks the bound service whether it is started.
 * sendToSip looks up the stored SIP profile for the current user's SIP id and converts the
 * message's remote id to a SIP URI. It then hands the text, content type and extra headers to the
 * remote service together with the profile id. Both methods log a RemoteException and return
 * false. Collaborators are field-injected by Guice into this singleton, so they are usable only
 * after injection.
 */
package com.lorrevex.aisteps.sip.impl.pjsip.communication.messaging;

import android.content.Context;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.db.entity.messages.UndeliveredMessage;
import com.lorrevex.aisteps.user.UserService;
import com.tlccomsip.api.SipProfile;

import unnamed.AbstractMessageSender;
import unnamed.AppLog;
import unnamed.SipServiceConnector;
import unnamed.SipUriHelper;
import unnamed.SipProfileLookup;

@Singleton
public class PjsipSipMessageSender extends AbstractMessageSender {

	private static final String logTag = PjsipSipMessageSender.class.getName();

    @Inject
    private UserService userService2;

    @Inject
    private SipServiceConnector sipServiceProvider;

	private SipUriHelper sipUriHelper = new SipUriHelper();
	private final SipProfileLookup profileStore = new SipProfileLookup();

    public PjsipSipMessageSender(Context context) {
        super(context);
    }

    @Override
    public final boolean isSipAvailable() {
        // Stays false when no service is bound yet, so an unconnected service counts as not
        // started.
        boolean isStackStarted = false;
        try {
            if (sipServiceProvider.getSipService() != null) {
                isStackStarted = sipServiceProvider.getSipService().isStarted();
            }
        } catch (RemoteException e) {
            AppLog.error(logTag, "error", e);
        }
        return isStackStarted;
    }

	@Override
	public final boolean sendToSip (UndeliveredMessage message) {

        AppLog.debug(logTag, "sendSipMessage message " + message + " sipServiceProvider.getSipService() = " + sipServiceProvider.getSipService());

		// Find account
        String sipId = userService2.getSipId();
        // The result can be null, or a profile whose id is still -1; the check before sending
        // handles both.
        SipProfile acc = SipProfileLookup.getExistingAccount(context, sipId);

        AppLog.debug(logTag, "sendSipMessage acc " + acc);

		// Convert to pjsip uri
        String remoteFrom = SipUriHelper.toSipUri(message.getRemoteSipId());

        AppLog.debug(logTag, "sendSipMessage remoteFrom = " + remoteFrom + " acc.id  = " + (acc != null ? acc.id : null) + " clientTimeStr = " + message.getCallIdHeader());
        AppLog.verbose(logTag, "message.getMessageText() = "  + message.getMessageText());

        // With no usable account, the method returns false without contacting the service.
        if (acc == null || acc.id == -1L) return false;
        try
		{
            // The service takes an int account id, so the long profile id is narrowed here.
            sipServiceProvider.getSipService().sendMessage(message.getMessageText(), remoteFrom, message.getContentType(), message.getExtraHeadersAsBundle(), (int)acc.id);
		} catch (RemoteException e)
		{
            AppLog.error(logTag, "Not able to send message", e);
            return false;
		}
		
		// True only means the remote call returned without a RemoteException, not that the peer
		// received the message.
		return true;
	}
}
