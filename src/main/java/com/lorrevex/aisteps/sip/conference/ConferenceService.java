/*
 * Singleton that manages chat conference rooms. It sends text commands such as #confreq, #invite,
 * #list and #leave through the message sender, addressed either to conf_manager or to a room's SIP
 * id, and stores rooms in the database. Creating a room takes two steps. First, createConference
 * sends a request id, and its send callback parks a pending Conference under that id with a
 * 30-second timeout. Later, processConferenceCreated moves it into the SIP-id map, saves it,
 * invites the chosen members and opens the chat screen. Event rooms skip the pending stage, and
 * synchronized methods guard both maps across the sender's threads and the UI thread.
 */
package com.lorrevex.aisteps.sip.conference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorrevex.aisteps.R;
import com.lorrevex.aisteps.db.entity.conference.Conference;
import com.lorrevex.aisteps.db.entity.conference.ConferenceMember;
import com.lorrevex.aisteps.db.helper.ConferenceDbHelper;
import com.lorrevex.aisteps.rest.entity.conference.ServerCommandReqevReply;
import com.lorrevex.aisteps.ui.communication.chat.activity.ChatActivity;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AbstractMessageSender;
import unnamed.AppLog;
import unnamed.LoadingDialog;
import unnamed.MessageCallback;
import unnamed.ResultCallback;

/**
 * Service which administrates conferences
 */
@Singleton
public class ConferenceService {

	public static final String logTag = ConferenceService.class.getCanonicalName();
	/**
	 * Sent as the last token of every #confreq command.
	 */
	private static final Object marker = "\u007A";

	/**
	 * Last request id handed out, kept as a decimal string. createConference increments it and
	 * wraps back to 0 after 99999999.
	 */
	private String lastRequestId = "0"; // start from 0

	/**
	 * Rooms keyed by conference SIP id once the server has confirmed them. Both process methods
	 * add to it, and removeConference removes from it.
	 */
	private Map<String, Conference> conferencesBySipId = Collections.synchronizedMap(new HashMap<String, Conference>());

	/**
	 * Pending conferences
	 */
	private Map<String, Conference> pendingConferences = Collections.synchronizedMap(new HashMap<String, Conference>());

	@Inject
	private AbstractMessageSender messageSender;

	@Inject
	public Context context;

	@Inject
	public ConferenceDbHelper dbHelper;

	public ConferenceService() {
		AppLog.debug(logTag, logTag + " <init>");
	}

	/**
	 * Extracts the sip user name between '&lt;' and '@' of a header value,
	 * e.g. {@code "name" <sip:user@host>}
	 */
	static public String extractSipUser(String via) {
		String result = null;
		if (via != null) {
			int sipPrefixIndex = via.indexOf('<');
			int atSignIndex = via.indexOf('@', sipPrefixIndex + 1);
			// For "Bob" <sip:bob@host>, '<' is found, then '@' after it. The text between is
			// "sip:bob", and removing "sip:" gives "bob". With no '<', the index is -1, the '@'
			// search starts at 0 and this check returns null.
			if (sipPrefixIndex >= 0 && atSignIndex >= 0) {				//e.g. "<:null@null"
				String substring = via.substring(sipPrefixIndex + 1, atSignIndex);
				result = substring.replace("sip:", "").trim();
			}
		}
		return result;
	}

	/**
	 * Handles the server's confirmation that a conference room was created
	 * for a pending request
	 */
	public final synchronized Conference processConferenceCreated(String eventId, final String conferenceId) {
		// Removing by event id makes the confirmation one-shot: a repeated reply, or one arriving
		// after the timeout, finds nothing and returns null without side effects.
		Conference conference = pendingConferences.remove(eventId);
		AppLog.debug(logTag, "processFreeConferenceRoomCreatedOnServerEvent conference = " + conference);
		if (conference != null) {
			conference.setConferenceSipId(conferenceId);
			conferencesBySipId.put(conference.getConferenceSipId(), conference);
			try {
				dbHelper.getConferenceDAO().saveConference(conference);
			} catch (SQLException e) {
				AppLog.error(logTag, "Could not save newly created conference to database", e);
			}
			// Invites are sent only after the room has its SIP id, because each #invite is
			// addressed to the room itself.
			for (String checkedSipId : conference.checkedSipIdList) {
				sendInvite(conference.getConferenceSipId(), checkedSipId);
			}
			Intent intent = new Intent(context, ChatActivity.class);
			// Starting an activity from a context that is not an activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("EXTRA_REMOTE_SIP_ID", conference.getConferenceSipId());
			context.startActivity(intent);
		}
		return conference;
	}

	/**
	 * The server created (or reopened) the room of the pro user's event: the room is stored as an
	 * owned conference of the event's type, and ACTION_REQEV_SUCCESSULL tells the waiting start
	 * receiver which room to call and whether with video.
	 */
	public final synchronized Conference processProEventConferenceRoomCreatedOnServerEvent(ServerCommandReqevReply reply) {
		Conference conference = new Conference();
		conference.setConferenceSipId(reply.getConferenceSipId());
		conference.setEventId(reply.getEventId());
		conference.setOwner(true);
		conference.setType(reply.getEventType());
		// Unlike processConferenceCreated, there is no pending entry: the room is built directly
		// from the server reply and marked as owned.
		conferencesBySipId.put(conference.getConferenceSipId(), conference);
		try {
			dbHelper.getConferenceDAO().saveConference(conference);
		} catch (SQLException e) {
			AppLog.error(logTag, "Could not save event conference to database", e);
		}
		Intent intent = new Intent("ACTION_REQEV_SUCCESSULL");
		intent.putExtra("EXTRA_EVENT_ID", reply.getEventId());
		intent.putExtra("EXTRA_CONFERENCE_SIP_ID", reply.getConferenceSipId());
		intent.putExtra("EXTRA_IS_VIDEO_ENABLED", reply.isVideoType());
		context.sendBroadcast(intent);
		return conference;
	}

	private void sendInvite(String conferenceSipId, String checkedUserSipId) {
		String message = String.format("#invite %s", checkedUserSipId);
		sendMessage(message, conferenceSipId, null);
	}

	static public boolean isConferenceId(String fromSipId) {
		// Any id beginning with "conf" counts as a room, for example "conf42".
		return fromSipId != null && fromSipId.startsWith("conf");
	}

	static public String parseMemberSipId(String entry) {
		String result = null;
		if (entry != null) {
			// Splits once at the first ">: ", so "<1>: alice" gives "alice" and an entry without
			// that separator gives null. The limit of 2 keeps any later ">: " inside the result.
			String[] split = entry.split(">: ", 2);
			if (split.length == 2) {
				result = split[1];
			}
		}
		return result;
	}

	public final void requestRooms() {
		sendMessage("#rooms", "conf_manager", null);
	}

	/**
	 * @param activity - used for handling conference creation timeout
	 */
	public final void createConference(final Activity activity, final List<String> checkedUserSipIdList) {
		// Called with the request id once the #confreq send succeeds. That id becomes the event id
		// under which processConferenceCreated later finds the pending room.
		final ResultCallback callback = new ResultCallback() {
			@Override
			public void onSuccess(final String eventId) {
				Conference conference = new Conference();
				conference.setEventId(eventId);
				conference.checkedSipIdList = checkedUserSipIdList;
				conference.setOwner(true);
				addPendingConference(conference);
				// If conf_manager does not confirm within 30 s, the pending entry is dropped on
				// the activity's UI thread. This runs on the sender's worker thread, which has no
				// looper, so the timer is posted to the main looper.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								onConferenceCreationTimeout(eventId);
								
							}
						});
						
					}
				}, 30000);
			}

			@Override
			public void onError(Throwable exception) {
				AppLog.error(logTag, context.getString(R.string.msg_problem_when_sending_message_for_conf_room_creation),
					exception);
			}
		};

		// Parses the previous id and adds one; for example, "99999999" gives 100000000, which is
		// over the limit and restarts the sequence at 0.
		Long nextId = Long.valueOf(lastRequestId) + 1;
		if (nextId > 99999999) {
			nextId = 0l;
		}
		//has to be final, otherwise we can not use it in callback
		final String requestId = Long.toString(nextId);
		// Stored before sending, so the next call gets a new id even if this send fails.
		lastRequestId = requestId;
		String message = String.format("%s %s %s", "#confreq", requestId, marker);
		sendMessage(message, "conf_manager", new MessageCallback() {
			
			@Override
			public void onSuccess(String message) {		
				// The pending entry is created only after the sender reports success, so a failed
				// send leaves nothing to time out.
				callback.onSuccess(requestId);
			}
			
			@Override
			public void onError(Throwable e) {		
				callback.onError(e);				
			}
		});	
	}

	public final void inviteUsers(Context context, final String conferenceId,
			List<String> checkedUserSipIdList) {
		// Shows and dismisses a dialog, so call this on the UI thread with an activity context.
		// Each member gets its own #invite to the room.
		AlertDialog alertDialog = LoadingDialog.createLoadingDialog(context, R.string.loading_invite_users_to_conference);
		alertDialog.show();
		for (String checkedUserSipId : checkedUserSipIdList) {
			sendInvite(conferenceId, checkedUserSipId);
		}
		alertDialog.dismiss();
	}

	/**
	 * Add pending conference
	 */
	public synchronized final void addPendingConference(Conference conference) {
		pendingConferences.put(conference.getEventId(), conference);
	}

	public final void sendMessage(String message, String sipId, MessageCallback callback) {
		// Every command is sent with content type application/json and a fresh UUID. The callback
		// may be null when the caller does not need the result.
		messageSender.send(sipId, message, "application/json", callback, AbstractMessageSender.generateUuid());
	}

	public final void inviteUsersDelayed(Context context, final String conferenceId,
			List<String> checkedSipIdList) {
		AlertDialog alertDialog = LoadingDialog.createLoadingDialog(context, R.string.loading_invite_users_to_conference);
		alertDialog.show();
		// new Handler() binds to the calling thread's looper, so this must run on a looper thread.
		// One #avcast is posted per member, so n members give n #avcast commands, each about 2 s
		// after its invite.
		final Handler handler = new Handler();
		
		for (String checkedUserSipId : checkedSipIdList) {
			sendInvite(conferenceId, checkedUserSipId);
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					startAvCast(conferenceId);
				}
				}, 2000);
		}
		alertDialog.dismiss();
	}

	public synchronized final void removeConference(String remoteSipId) {
		conferencesBySipId.remove(remoteSipId);
	}

	/**
	 * On conference creation timeout (no response from conf_manager) <br>
	 * Timeout is 30 seconds
	 */
	public final synchronized void onConferenceCreationTimeout(String eventId) {
		// The remove returns null if the confirmation already arrived, so the toast appears only
		// for rooms that are still pending.
		Conference removedConference = pendingConferences.remove(eventId);
		if (removedConference != null) {
			Toast.makeText(context, R.string.msg_timeout_when_creating_conference_room, Toast.LENGTH_SHORT).show();
		}
	}

	public final void leaveConference(String conferenceSipId) {
		try {
			// A database error here is only logged, and the #leave command is still sent.
			dbHelper.getConferenceDAO().leaveConferenceRoom(conferenceSipId);
		} catch (SQLException e) {
			AppLog.error(logTag, "leaveConferenceRoom", e);
		}
		sendMessage("#leave", conferenceSipId, null);
	}

	public final void startAvCast(String conferenceSipId) {
		sendMessage("#avcast", conferenceSipId, null);
	}
	
	public final void requestMemberList(String conferenceSipId) {
		sendMessage("#list", conferenceSipId, null);
	}
	
	public final void joinAvConference(String conferenceSipId) {
		sendMessage("#avjoin", conferenceSipId, null);
	}

	public final void requestEventConference(String eventId) {
		sendMessage("#reqev " + eventId, "conf_manager", null);		
	}

	public final List<ConferenceMember> getConferenceMembers(String remoteSipId) {
		// Returns null on a database error, so callers must handle null as well as an empty list.
		List<ConferenceMember> conferenceMembers = null;
		try {
			conferenceMembers = dbHelper.getConferenceMemberDAO().getConferenceMembersExceptCurrentUser(remoteSipId);
		} catch (SQLException e) {
			AppLog.error(logTag, "Could not getConferenceMembers for remoteSipId = " + remoteSipId, e);
		}

		return conferenceMembers;
	}

	public final Conference getConference(String remoteSipId) {
		// Returns null either on a database error or when the lookup finds no room.
		Conference conference = null;
		try {
			conference = dbHelper.getConferenceDAO().getConferenceBySipId(remoteSipId);
		} catch (SQLException e) {
			AppLog.error(logTag, "Could not getConference for remoteSipId = " + remoteSipId, e);
		}
		return conference;
	}
}
