/*
 * One-shot receiver that joinEvent registers for ACTION_RECEIVED_REQEV_COMMAND. When a broadcast
 * carries the awaited event id, it joins the room with #avjoin and starts the call. Video
 * conference types get a video event call; other types open an outgoing audio session and the call
 * screen. It unregisters itself after the matching event, and broadcasts for other events leave it
 * registered.
 */
package com.lorrevex.aisteps.sip.conference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorrevex.aisteps.db.entity.conference.Conference;
import com.lorrevex.aisteps.sip.api.communication.call.CallMode;
import com.lorrevex.aisteps.sip.api.communication.call.SipCallMaker;

import unnamed.AppLog;

public class EventConferenceSipService$JoinEventConferenceBroadcastReceiver extends BroadcastReceiver {

	final EventConferenceSipService owner;
	/**
	 * Event whose room this receiver waits for; it is compared with EXTRA_EVENT_ID.
	 */
	private String eventId;

	public EventConferenceSipService$JoinEventConferenceBroadcastReceiver(EventConferenceSipService eventConferenceSipService,
			String eventId) {
		super();
		owner = eventConferenceSipService;
		this.eventId = eventId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content. Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null && action.equals("ACTION_RECEIVED_REQEV_COMMAND")) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String conferenceRoomNameFromListCommand = extras.getString("EXTRA_EVENT_ID");

				if (conferenceRoomNameFromListCommand != null && conferenceRoomNameFromListCommand.equals(eventId)) {
					int conferenceType = extras.getInt("EXTRA_CONFERENCE_TYPE");
					String conferenceRoomName = extras.getString("EXTRA_CONFERENCE_SIP_ID");
					// A temporary Conference holds only the type so that isVideoConference can
					// classify it; it is not stored.
					Conference conference = new Conference();
					conference.setType(conferenceType);
					AppLog.debug(EventConferenceSipService.logTag, "onReceive " + action + " conferenceType = " + conferenceType
							+ "  conferenceRoomNameFromListCommand = " + conferenceRoomNameFromListCommand
							+ " conferenceRoomName = " + conferenceRoomName + " eventIdRequested = " + eventId);

					if (conference.isVideoConference()) {
						owner.conferenceService.joinAvConference(conferenceRoomName);
						boolean enableVideo = true;
						owner.sipCallMaker.makeOutgoingEventCall(conferenceRoomName, enableVideo);
					} else {

						owner.conferenceService.joinAvConference(conferenceRoomName);

						SipCallMaker callMaker = owner.sipCallMaker;
						if (callMaker.canMakeACall()) {
							try {
								// The audio path sets the call maker's active session directly. A
								// NullPointerException during creation is logged and leaves no
								// active session, so no call screen opens.
								callMaker.activeCallSession = callMaker.callSessionContainer.createSession(CallMode.OUTGOING, false,
										conferenceRoomName);
							} catch (NullPointerException e) {
								AppLog.error(SipCallMaker.TAG, "could not create call session", e);
								callMaker.activeCallSession = null;
							}
							if (callMaker.activeCallSession != null) {
								Intent callIntent = callMaker.createCallIntent();
								// The call screen receives the room id together with the
								// joined-event flag set to true.
								callIntent.putExtra("EXTRA_REMOTE_SIP_ID", conferenceRoomName);
								callIntent.putExtra("EXTRA_IS_JOINED_EVENT", true);
								callMaker.context.startActivity(callIntent);
							}
						}
					}
					// This also runs when canMakeACall is false, so one matching broadcast ends
					// the wait either way.
					context.unregisterReceiver(this);
				}

			}
		}

	}
}
