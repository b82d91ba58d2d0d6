/*
 * Volley success listener for the event-details request made by EventConferenceSipService. It
 * casts the response to EventDetailsData and passes only the first event to joinEvent, doing
 * nothing for a null or empty list.
 */
package com.lorrevex.aisteps.sip.conference;

import com.android.volley.Response.Listener;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.rest.entity.events.EventDetailsData;

import java.util.List;

/**
 * handle join event
 */
public final class EventConferenceSipService$1 implements Listener {

	final EventConferenceSipService owner;

	public EventConferenceSipService$1(EventConferenceSipService eventConferenceSipService) {
		owner = eventConferenceSipService;
	}

	@Override
	public void onResponse(Object response) {
		EventDetailsData eventDetailsData = (EventDetailsData) response;
		List<EventDetails> eventDetails = eventDetailsData.getEventDetails();
		if (eventDetails != null && eventDetails.size() > 0) {
			EventDetails eventDetails2 = eventDetails.get(0);
			owner.joinEvent(eventDetails2);
		}
	}

}
