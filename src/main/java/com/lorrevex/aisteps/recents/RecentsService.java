/*
 * Stores recent chats, calls and contact requests in the local database and keeps counts of unseen
 * entries for the signed-in user. Calls come from a server request whose response is converted
 * into call events, saved one by one and announced by broadcast; chats are saved by callers and
 * announced the same way with a timestamp. Unseen counts come from the chat table's new flag and
 * from separate tables of new call and contact ids filtered by the user's sip id. Database
 * failures are logged and turned into zero or default results, except in saveRecentChatEvent,
 * which throws.
 */
package com.lorrevex.aisteps.recents;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.db.entity.NewRecentCallId;
import com.lorrevex.aisteps.db.entity.NewRecentContactId;
import com.lorrevex.aisteps.db.helper.RecentEventDbHelper;
import com.lorrevex.aisteps.prefs.ApplicationPreferences;
import com.lorrevex.aisteps.rest.DisplayNameService;
import com.lorrevex.aisteps.rest.RecentCallWebService;
import com.lorrevex.aisteps.rest.entity.RecentSipCallItem;
import com.lorrevex.aisteps.rest.entity.RecentSipCallResponse;
import com.lorrevex.aisteps.user.UserService;
import com.lorrevex.aisteps.utils.StringUtils.EmptyArgumentException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import unnamed.CompletionListener;
import unnamed.JacksonRequest;
import unnamed.AppLog;
import unnamed.AccumulatedRecentEvent;
import unnamed.RecentCommunicationAdapter;

@Singleton
public class RecentsService {
	
	public static final String 		logTag 			= RecentsService.class.getName();
	
	public final Context context;
	
	/**
	 * Created by the constructor rather than injected, so the singleton service owns one database
	 * helper.
	 */
	public final RecentEventDbHelper dbHelper;
	
	@Inject
	public UserService userService;
	
	@Inject
	private RecentCallWebService	recentCallWebService;
	
	@Inject
	private DisplayNameService		displayNameService;
	
	@Inject
	public RecentsService(Context context) {
		super();
		this.context = context;
		this.dbHelper = new RecentEventDbHelper(context);
	}
	
	/**
	 * Carries a start time in epoch milliseconds; both chat save paths call it only after a save
	 * they count as successful.
	 */
	private void broadcastRecentChatsAdded(long timeStamp) {
		
		final Intent intent = new Intent("ACTION_RECENT_CHATS_ADDED");
		intent.putExtra("EXTRA_NEW_CHAT_LAST_TIMESTAMP", timeStamp);
		context.sendBroadcast(intent);
	}
	
	public final int saveRecentChatEvent(final RecentChatEvent event) throws SQLException {
		// A positive result means the DAO wrote a row; only then is the broadcast sent, and the
		// event's start time must be non-null.
		final int result = dbHelper.getRecentChatDao().saveRecentEvent(event);
		
		if (result > 0) {
			broadcastRecentChatsAdded(event.getStartTime().getTime());
		}
		
		return result; 
	}
	
	/**
	 * Always returns 0, even when clearing succeeded; failures are only logged.
	 */
	public final int clearRecentChatEventCounters() {
		try {
			dbHelper.getRecentChatDao().clearNewRecentEvents();
		} catch (SQLException e) {
			AppLog.error(logTag, "clearRecentChatEventCounters", e);
		}
		
		return 0;
	}
	
	public final int clearRecentCallEventCounter() {
		
		int result = 0;
		
		try {
			result = dbHelper.clearNewRecentCallTable();
		} catch (SQLException e) {
			AppLog.error(logTag, "clearRecentCallEventCounter", e);
		}
		
		return result;
	}
	
	public final int clearRecentContactEventCounter() {
		
		int result = 0;
		
		try {
			result = dbHelper.clearNewRecentContactTable();
		} catch (SQLException e) {
			AppLog.error(logTag, "clearRecentContactEventCounter", e);
		}
		
		return result;
	}
	
	/**
	 * Clears new flags through the call DAO for the given aistepsId and always returns 0.
	 */
	public final int clearNewRecentEventsFor(String aistepsId) {
		
		try {
			dbHelper.getRecentCallDao().clearNewRecentEvents(aistepsId);
		} catch (SQLException e) {
			AppLog.error(logTag, "clearRecentChatEventCounters", e);
		}
		
		return 0;
	}
	
	public final int clearNewRecentChatEventsFor(String sipId) {
		
		try {
			dbHelper.getRecentChatDao().clearNewRecentEvents(sipId);
		} catch (SQLException e) {
			AppLog.error(logTag, "clearRecentChatEventCounters", e);
		}
		
		return 0;
	}
	
	public final long getNewRecentCallEventCount() {
		
		long count = 0L;
		
		try {
			// Counts stored new-call ids whose aistepsId column holds the signed-in user's sip id;
			// 0 on error.
			count = dbHelper.getNewRecentCallIdDao().queryBuilder().where()
					.eq("aistepsId", userService.getSipId()).countOf();
		} catch (SQLException e) {
			AppLog.error(logTag, "getNewRecentCallEventCount", e);
		}
		
		return count;
	}
	
	public final long getNewRecentChatEventCount() {
		
		long result = 0;
		
		try {
			result = dbHelper.getRecentChatDao().getNewRecentEventCount();
		} catch (SQLException e) {
			AppLog.error(logTag, "getNewRecentChatEventCount", e);
		}
		
		return result;
	}
	
	public final long getNewRecentContactEventCount() {
		
		long count = 0L;
		
		try {
			count = dbHelper.getNewRecentContactIdDao().queryBuilder().where()
					.eq("aistepsId", userService.getSipId()).countOf();
		} catch (SQLException e) {
			AppLog.error(logTag, "getNewRecentContactEventCount", e);
		}
		
		return count;
	}
	
	public final int bulkSaveRecentChatEvents(List<RecentChatEvent> recentChatEvents) {
		
		int result = 0;
		long lastTimeStamp = 0;

		for (final RecentChatEvent chatEvent : recentChatEvents) {
			
			final long startTimeTimestamp = chatEvent.getStartTime()
					.getTime();
			
			// Tracks the newest start time across the whole list, including events whose save
			// fails or writes nothing; every start time must be non-null.
			if (lastTimeStamp < startTimeTimestamp) {
				lastTimeStamp = startTimeTimestamp;
			}
			
			long countOf = 0L;
			
			try {
				countOf = dbHelper.getRecentChatDao().saveRecentEvent(chatEvent);
			} catch (SQLException e) {
				AppLog.debug(logTag, 
						"bulkSaveRecentChatEvents() " + e.getMessage());
			}
			
			// Only saved incoming chats are counted; e.g. for three events where two save and one
			// of those is outgoing, the method returns 1 and broadcasts the newest timestamp of
			// all three.
			if (countOf > 0L) {
				if (chatEvent.isIncoming()) {
					result++;
				}
			}
		}
			
		if (result > 0) {
			broadcastRecentChatsAdded(lastTimeStamp);
		}
		
		return result;
	}
	
	public final void pullRecentCallsFromServer(final CompletionListener callback) {
		
		final RecentCallWebService webService = recentCallWebService;
		
		// Runs on a successful response: converts the items, saves them, then notifies the
		// callback; a null response skips the save but still completes.
		final Response.Listener<RecentSipCallResponse> listener = new Response.Listener<RecentSipCallResponse>() {

			@Override
			public void onResponse(RecentSipCallResponse response) {
				
				if (response != null) {
					List<RecentCallEvent> recentCalls = new ArrayList<RecentCallEvent>();
					
					for (RecentCallEvent event : convertToRecentCallEvents(response.getRecentSipCallItem())) {
						recentCalls.add(event);
					}
					
					bulkSaveRecentCallEvents(recentCalls);
				}
				
				
				if (callback != null) {
					callback.onComplete();
				}
				
			}
		};
		
		// On error this only logs, so the callback is not called in that case.
		final Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				AppLog.error(logTag, "pullRecentCallsFromServer()", error);
			}
		};
		
		// Requests the first page of at most 10 calls for the signed-in user, with the device's
		// whole-hour UTC offset, plus one during daylight time, as computed by
		// ApplicationPreferences.
		final String url = "https://api.example/rvil/rest/recent_sip.php?sip=" + webService.userService.getSipId()
				+ "&limit=10&page=0&format=json&timeoffset=" + ApplicationPreferences.getTimeZoneOffset();
		
		AppLog.debug(RecentCallWebService.TAG, "getRecentSipCalls() url = " + url);
		
		final JacksonRequest<RecentSipCallResponse> request = new JacksonRequest<>(url, RecentSipCallResponse.class, listener, errorListener);
		
		// Drop any cached response so the list is always fetched from the server
		webService.requestQueue.getCache().remove(url);
		webService.requestQueue.add(request);
	}
	
	/**
	 * Returns how many incoming calls were newly saved, while the broadcast also receives the
	 * total number saved.
	 */
	final int bulkSaveRecentCallEvents(List<RecentCallEvent> recentCallEvents) {
		int result = 0;
		
		ArrayList<String> newRecentEventList = new ArrayList<String>();

		for (final RecentCallEvent chatEvent : recentCallEvents) {
			int countOf = 0;
			try {
				AppLog.verbose(logTag, "bulkSaveRecentCallEvents saving callEvent = " + chatEvent);
				countOf = dbHelper.getRecentCallDao().saveRecentEvent(chatEvent);
			} catch (SQLException e) {
				AppLog.error(logTag, "bulkSaveRecentCallEvents()", e);
			}
			
			if (countOf > 0) {
				
				result++;
				
				if (chatEvent.isIncoming()) {
					// The remote party's sip id is collected, not the call id, so the broadcast
					// list can hold the same party more than once.
					newRecentEventList.add(chatEvent.getSipId());
				}
			}
		}
		
		// Called even when nothing was saved; broadcastRecentCallsAdded then sends nothing.
		broadcastRecentCallsAdded(result, newRecentEventList);

		return newRecentEventList.size();
	}
	
	final List<RecentCallEvent> convertToRecentCallEvents(List<RecentSipCallItem> recentSipCallItems) {
		List<RecentCallEvent> result = new ArrayList<RecentCallEvent>();
		
		for (RecentSipCallItem recentSipCallItem : recentSipCallItems) {
			
			RecentCallEvent recentCallEvent = new RecentCallEvent();
			
			recentCallEvent.setStartTime(recentSipCallItem.getTime());
			recentCallEvent.setSipCallId(recentSipCallItem.getSipCallId());
			
			String callee = recentSipCallItem.getCallee();
			String caller = recentSipCallItem.getCaller();
			
			// The party that is not the user becomes the event's sip id: the user as caller gives
			// an outgoing call to the callee, the user as callee gives an incoming call from the
			// caller. If neither matches, the sip id stays null and the call stays not incoming.
			if (userService.getSipId().equals(caller)) {
				recentCallEvent.setSipId(callee);
				recentCallEvent.setIncoming(false);
			} else if (callee.equals(userService.getSipId())) {
				recentCallEvent.setSipId(caller);
				recentCallEvent.setIncoming(true);
			}
			
			try {
				// The server's display name for the party is stored for every item; an empty
				// argument is logged at debug level and skipped.
				displayNameService.createOrUpdateContactName(recentCallEvent.getSipId(), recentSipCallItem.getDisplayName());
			} catch (SQLException e) {
				AppLog.error(logTag, "Could not save display name", e);
			} catch (EmptyArgumentException e) {
				AppLog.debug(logTag, "Could not save display name");
			}
			
			// Only sip code 200 marks a call successful; e.g. codes 486 or 0 give false.
			if (recentSipCallItem.getSipCode() == 200) {
				recentCallEvent.setSuccessful(true);
			} else {
				recentCallEvent.setSuccessful(false);
			}

			result.add(recentCallEvent);
		}
		
		return result;
	}
	
	public final void persistRecentCallEventCounters(List<String> sipCallIds) {
		try {
			
			for (final String sipCallId : sipCallIds) {
				// createIfNotExists leaves ids already stored untouched; a database error ends the
				// loop, so later ids are not stored.
				dbHelper.getNewRecentCallIdDao().createIfNotExists(new NewRecentCallId(sipCallId, userService.getSipId()));
			}
			
		} catch (SQLException e) {
			AppLog.error(logTag, "persistRecentCallEventCounters", e);
		}
	}
	
	public final void persistRecentContactEventCounters(List<String> sipIds) {
		try {
			
			for (final String sipId : sipIds) {
				dbHelper.getNewRecentContactIdDao().createIfNotExists(new NewRecentContactId(sipId, userService.getSipId()));
			}
			
		} catch (SQLException e) {
			AppLog.error(logTag, "persistRecentContactEventCounters", e);
		}
	}
	
	/**
	 * Sum of the three counts; each source contributes 0 if its query failed.
	 */
	public final long getTotalNewRecentEventCount() {
		return getNewRecentCallEventCount() 
				+ getNewRecentContactEventCount()
				+ getNewRecentChatEventCount();
	}
	
	public final void broadcastRecentCallsAdded(int added, ArrayList<String> newRecentEventList) {
		
		// A non-empty list of incoming parties takes priority; ACTION_RECENTS_REFRESHED is sent
		// only when rows were saved but none were incoming, and nothing is sent when both are
		// empty.
		if (newRecentEventList.size() > 0) {
			final Intent intent = new Intent("ACTION_RECENT_CALLS_ADDED");
			intent.putStringArrayListExtra("EXTRA_NEW_RECENT_EVENT_LIST", newRecentEventList);
			context.sendBroadcast(intent);
		} else if (added > 0) {
			final Intent intent = new Intent("ACTION_RECENTS_REFRESHED");
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Groups call events into one row per remote party, the way the chats page groups chats: an
	 * event joins the first row equal to it (AccumulatedRecentEvent.equals), otherwise it starts a
	 * new row. Rows keep the order of their first event and are appended to the adapter.
	 */
	public final void accumulateRecentEvents(RecentCommunicationAdapter<RecentCallEvent, AccumulatedRecentEvent<RecentCallEvent>> adapter,
			List<RecentCallEvent> recentCallEvents) {
		final List<AccumulatedRecentEvent<RecentCallEvent>> accumulatedRecentEvents = new ArrayList<AccumulatedRecentEvent<RecentCallEvent>>();
		for (RecentCallEvent recentCallEvent : recentCallEvents) {
			AccumulatedRecentEvent<RecentCallEvent> newRecord = new AccumulatedRecentEvent<RecentCallEvent>(recentCallEvent);
			// indexOf compares against every existing row with AccumulatedRecentEvent.equals, so
			// grouping takes time proportional to events times rows.
			int index = accumulatedRecentEvents.indexOf(newRecord);
			if (index >= 0) {
				accumulatedRecentEvents.get(index).addEvent(recentCallEvent);
			} else {
				accumulatedRecentEvents.add(newRecord);
			}
		}
		adapter.addItems(accumulatedRecentEvents);
	}
	
}
