/*
 * Singleton that gets the user into event conference rooms by registering a broadcast receiver and
 * then sending #reqev through ConferenceService. Joining someone else's event first checks the
 * balance against the event price and checks the time window. It then waits for
 * ACTION_RECEIVED_REQEV_COMMAND in the join receiver. Starting one's own event waits for
 * ACTION_REQEV_SUCCESSULL in the start receiver. Each receiver is registered before the request is
 * sent so that it is already listening when the reply broadcast arrives.
 */
package com.lorrevex.aisteps.sip.conference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.ntp.ServerTimeService;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.rest.EventWebService;
import com.lorrevex.aisteps.rest.entity.events.EventDetails;
import com.lorrevex.aisteps.sip.api.communication.call.SipCallMaker;
import com.lorrevex.aisteps.user.UserService;

import unnamed.AppLog;
import unnamed.CommonUtils;
import unnamed.ErrorToastListener;
import unnamed.RedirectCallback;

/**
 * Service which manages event conferences
 */
@Singleton
public class EventConferenceSipService {

	static final String logTag = EventConferenceSipService.class.getName();

	@Inject
	private Context context;

	@Inject
	ConferenceService conferenceService;

	@Inject
	private UserService userService;

	@Inject
	public EventWebService eventWebService;

	/**
	 * Only one start receiver is kept; starting another event unregisters and replaces the
	 * previous one.
	 */
	private EventConferenceSipService$StartEventConferenceBroadcastReceiver startReceiver;

	private final String eventUrl = "https://events.example/rvil/rest/event.php";

	@Inject
	SipCallMaker sipCallMaker;

	@Inject
	private ServerTimeService serverTimeService;

	public EventConferenceSipService() {
		super();
	}

	public final void joinEvent(final EventDetails eventDetails) {
		// The price string must parse as a double; otherwise parseDouble throws and nothing is
		// joined.
		boolean success = userService.checkBalance(context, Double.parseDouble(eventDetails.getPrice()));
		if (success) {

			boolean inTime = checkEventTime(eventDetails, null);
			if (!inTime) {
				CommonUtils.showLongToast(context, "You can't join the event at this time");
			}
			AppLog.debug(logTag, "isInTime = " + inTime);

			// Outside the time window the join stops here: no receiver is registered and no #reqev
			// is sent.
			if (inTime) {
				// Each call registers a new join receiver, and each one unregisters itself only
				// when its own event's reply arrives.
				BroadcastReceiver receiver = new EventConferenceSipService$JoinEventConferenceBroadcastReceiver(this,
						eventDetails.getEventPk());
				IntentFilter intentFilter = new IntentFilter("ACTION_RECEIVED_REQEV_COMMAND");
				CommonUtils.registerAppReceiver(context, receiver, intentFilter);
				conferenceService.requestEventConference(eventDetails.getEventPk());
			}
		}
	}

	/**
	 * Re-joins an event's conference (e.g. from recents): the event details are downloaded and
	 * the first event found is joined as in joinEvent.
	 */
	public final void downloadThisEventAndGenerateEventConference(final String eventId) {
		AppLog.debug(logTag, "downloadThisEventAndGenerateEventConference eventId = " + eventId);
		eventWebService.getEventDetails(eventId, new EventConferenceSipService$1(this), new ErrorToastListener());
	}

	/**
	 * @param eventId
	 */
	public final void startConferenceEvent(final String eventId) {
		AppLog.debug(logTag, "startConferenceEvent registering receiver and sending reqev");
		if (startReceiver != null) {
			// Unregistering a receiver that has already unregistered itself throws
			// IllegalArgumentException. That exception is ignored, so the old receiver is dropped
			// either way.
			try {
				context.unregisterReceiver(startReceiver);
			} catch (IllegalArgumentException e) {}
		}
		startReceiver = new EventConferenceSipService$StartEventConferenceBroadcastReceiver(this, eventId);
		IntentFilter intentFilter = new IntentFilter("ACTION_REQEV_SUCCESSULL");
		CommonUtils.registerAppReceiver(context, startReceiver, intentFilter);

		conferenceService.requestEventConference(eventId);

	}

	/**
	 * Checks whether the current server time lies within the event's time window
	 * 
	 * @param eventDetails
	 * @return true if the join/save is allowed, false otherwise
	 */
	public final boolean checkEventTime(EventDetails eventDetails, final RedirectCallback redirectToCurrentEventsCallback) {
		boolean result = false;
		// Server time in seconds, shifted by the configured time-zone offset in hours; for
		// example, an offset of 2 adds 7200 s.
		final long currentTimeUnix = ApplicationPreferences.getTimeZoneOffset() * 3600 + serverTimeService.getAdjustedCurrentDate().getTime() / 1000;
		// The allowed window runs from 300 s before the start to 300 s after the end. With start
		// 10000 and end 13600, times 9700 to 13900 pass, both ends included.
		if (currentTimeUnix < eventDetails.getStartTimeUnix() - 5 * 60) {
			// too early to call into this event
			Toast.makeText(context, "Event can't be started earlier than 5 minutes before start time", Toast.LENGTH_LONG).show();
		} else if (currentTimeUnix > eventDetails.getEndTimeUnix() + 5 * 60) {
			// too late
			if (redirectToCurrentEventsCallback != null) {
				// Only the too-late case redirects, and only when a callback is given; joinEvent
				// passes null.
				redirectToCurrentEventsCallback.redirect();
			}
			Toast.makeText(context, "Event can't be started 5 minutes later than end time.", Toast.LENGTH_LONG).show();
		} else {
			result = true;
		}

		return result;

	}
}
