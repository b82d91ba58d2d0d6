/*
 * One-shot receiver that startConferenceEvent registers for ACTION_REQEV_SUCCESSULL, which
 * processProEventConferenceRoomCreatedOnServerEvent broadcasts. For its own event id, it places a
 * pro-event video call or a conference-event audio call to the room. It then unregisters itself
 * and asks the room for its member list.
 */
package com.lorrevex.aisteps.sip.conference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppLog;

public class EventConferenceSipService$StartEventConferenceBroadcastReceiver extends BroadcastReceiver {

	final EventConferenceSipService owner;
	private String eventId;

	public EventConferenceSipService$StartEventConferenceBroadcastReceiver(EventConferenceSipService eventConferenceSipService,
			String eventId) {
		super();
		owner = eventConferenceSipService;
		this.eventId = eventId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content. Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AppLog.debug(EventConferenceSipService.logTag, "onReceive action = " + action);
		if ("ACTION_REQEV_SUCCESSULL".equals(action)) {
			String eventIdRequested = intent.getStringExtra("EXTRA_EVENT_ID");
			String conferenceSipId = intent.getStringExtra("EXTRA_CONFERENCE_SIP_ID");
			boolean isVideoEnabled = intent.getBooleanExtra("EXTRA_IS_VIDEO_ENABLED",
					false);

			AppLog.debug(EventConferenceSipService.logTag, "conferenceSipId = " + conferenceSipId
					+ " eventIdRequested = " + eventIdRequested + " isVideoEnabled = " + isVideoEnabled);

			// Replies for other events are ignored, and the receiver stays registered until its
			// own event's reply arrives.
			if (eventId.equals(eventIdRequested)) {
				if (isVideoEnabled) {
					owner.sipCallMaker.makeOutgoingProEventVideoCall(conferenceSipId,
							eventIdRequested);
				} else {
					owner.sipCallMaker.makeOutgoingConferenceEventCall(conferenceSipId,
							eventIdRequested);
				}
				context.unregisterReceiver(this);

				owner.conferenceService.requestMemberList(conferenceSipId);
			}
		}

	}
}
