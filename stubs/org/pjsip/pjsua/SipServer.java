// Stand-in for the SIP server the app registers with (registrar and proxy, sip:<domain>:5061 over
// TLS in PjsipRegisterSipIntentService), part of the SIP stack stand-in for the library that no
// registry serves. No socket: user agents in this JVM (the stand-in stack
// com.tlccomsip.service.SipService, and RemoteAccount for a run that acts as another account)
// register an Endpoint under their user name, and the server routes MESSAGE and INVITE between them.
package org.pjsip.pjsua;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reached only through a host that the run's one host setting points at this machine (reaches()).
 * Routes by the user part of the request URI; the domain is not looked at, so "sip:100@vod.example"
 * and "sip:100@vod.service.example" reach the same account. Answers as a SIP server would: 200 when
 * delivered, 404 when the user is not registered (a MESSAGE to a user known from an earlier
 * registration gets 202 and is held, a MESSAGE to a phone number goes to the SMS gateway: see
 * MessageStore, which also keeps the chat history), 403 to a MESSAGE and 402 to an INVITE from an
 * account without credit (setCredit), a REGISTER answer set with setRegistrationAnswer, and whatever
 * a callee answers (180, 200, 486, 603...). The reply to a MESSAGE carries the request's Call-ID.
 * Every delivery runs in order on one "network" thread; awaitIdle() waits until it is quiet.
 */
public final class SipServer {
	private static final String TAG = "SipServer";

	/** Events of a call, as seen by the other party. */
	public static final int RINGING = 1, ANSWERED = 2, ENDED = 3, HELD = 4, RESUMED = 5;

	public interface Endpoint {
		/** An incoming MESSAGE; returns the status to answer with. */
		int onMessage(String from, String to, String contentType, String body, Map<String, String> headers);

		/** An incoming INVITE; the endpoint answers later with respond(call, code). */
		void onInvite(Call call);

		/** The other party rang, answered, ended (with the final status), held or resumed. */
		void onCallEvent(Call call, int event, int statusCode);
	}

	public interface StatusListener {
		void onStatus(int statusCode, Map<String, String> responseHeaders);
	}

	public static final class Call {
		public final int id;
		public final String from;
		public final String to;
		public final boolean video;
		public final String callIdHeader;
		final Endpoint caller;
		volatile Endpoint callee;
		/** 0 inviting, 1 ringing, 2 confirmed, 3 ended. */
		volatile int state;
		/** When the INVITE came in (ms), and the final status once ended: 200 for an answered call. */
		public final long time = System.currentTimeMillis();
		public volatile int finalStatus;

		Call(int id, String from, String to, boolean video, String callIdHeader, Endpoint caller) {
			this.id = id;
			this.from = from;
			this.to = to;
			this.video = video;
			this.callIdHeader = callIdHeader;
			this.caller = caller;
		}

		public boolean isConfirmed() {
			return state == 2;
		}

		public boolean isEnded() {
			return state == 3;
		}
	}

	private static final SipServer INSTANCE = new SipServer();

	public static SipServer get() {
		return INSTANCE;
	}

	private final Map<String, Endpoint> registrations = new ConcurrentHashMap<String, Endpoint>();
	private final Map<String, Integer> registrationAnswers = new ConcurrentHashMap<String, Integer>();
	private final Set<String> noCredit = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private final MessageStore messageStore = new MessageStore(this);
	private final ConferenceRooms conferences = new ConferenceRooms(this);
	private final AtomicInteger nextCallId = new AtomicInteger(1);
	/** The server's call records, oldest first: every call, with its final status once ended. */
	public final List<Call> callLog = Collections.synchronizedList(new ArrayList<Call>());
	private final AtomicInteger pending = new AtomicInteger();
	private final ExecutorService network = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "sip-server");
		t.setDaemon(true);
		return t;
	});

	private SipServer() {
	}

	// ---- Run control --------------------------------------------------------------------------

	/** Forgets every registration and setting (between runs or tests). */
	public void reset() {
		registrations.clear();
		registrationAnswers.clear();
		noCredit.clear();
		callLog.clear();
		messageStore.reset();
		conferences.reset();
	}

	/** The server's message service: stored and held MESSAGEs, the chat history. */
	public MessageStore messages() {
		return messageStore;
	}

	/** The status the next REGISTERs of this user get (default 200); e.g. 403 for a bad password. */
	public void setRegistrationAnswer(String user, int statusCode) {
		registrationAnswers.put(user, statusCode);
	}

	/** Without credit a user's MESSAGEs get 403 and its INVITEs 402. */
	public void setCredit(String user, boolean hasCredit) {
		if (hasCredit) {
			noCredit.remove(user);
		} else {
			noCredit.add(user);
		}
	}

	public boolean isRegistered(String user) {
		return registrations.containsKey(user);
	}

	/** Runs a task on the network thread, after those already queued. */
	public void post(final Runnable task) {
		pending.incrementAndGet();
		network.execute(() -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				Log.e(TAG, "task failed", e);
			} finally {
				pending.decrementAndGet();
			}
		});
	}

	/** Waits (at most 10 s) until the network thread has nothing left to do. Not on that thread. */
	public void awaitIdle() {
		long end = System.currentTimeMillis() + 10000L;
		while (pending.get() > 0 && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(5L);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * Whether a SIP URI's host (e.g. the registrar "sip:vod.service.example:5061") reaches this
	 * server. The run's one host setting, the system property aisteps.backend applied in
	 * com.android.volley.toolbox.HurlStack.rewriteUrl, points every "*.example" host at this
	 * machine, where this server runs; another host, or no setting, reaches no server.
	 */
	public static boolean reaches(String uri) {
		String host = uri == null ? "" : uri.trim().replaceFirst("^<?sips?:", "").replaceFirst("^[^@]*@", "")
				.replaceFirst("[:;>].*$", "");
		String probe = "http://" + host + "/";
		return !host.isEmpty() && !com.android.volley.toolbox.HurlStack.rewriteUrl(probe).equals(probe);
	}

	// ---- Requests of user agents ----------------------------------------------------------------

	/** REGISTER; expires 0 unregisters. Returns the answer. */
	public int register(String user, Endpoint endpoint, int expires) {
		Integer answer = registrationAnswers.get(user);
		int status = answer != null ? answer : 200;
		if (status / 100 != 2) {
			registrations.remove(user, endpoint);
			return status;
		}
		if (expires > 0) {
			registrations.put(user, endpoint);
			messageStore.onRegistered(user, endpoint);
		} else {
			registrations.remove(user, endpoint);
		}
		Log.d(TAG, "REGISTER " + user + " expires=" + expires + " -> " + status);
		return status;
	}

	/** MESSAGE from a user to a URI; the listener gets the answer on the network thread. */
	public void message(final String from, String toUri, final String contentType, final String body,
			Map<String, String> headers, final StatusListener listener) {
		final String to = userOf(toUri);
		final Map<String, String> requestHeaders = new HashMap<String, String>();
		if (headers != null) {
			requestHeaders.putAll(headers);
		}
		if (!requestHeaders.containsKey("Call-ID")) {
			requestHeaders.put("Call-ID", UUID.randomUUID().toString());
		}
		post(() -> {
			int status;
			if (noCredit.contains(from)) {
				status = 403;
			} else if (isServiceAccount(to)) {
				status = onServiceMessage(from, to, contentType, body, requestHeaders);
			} else {
				status = messageStore.route(from, to, contentType, body, Collections.unmodifiableMap(requestHeaders),
						registrations.get(to));
			}
			Log.d(TAG, "MESSAGE " + from + " -> " + to + " (" + contentType + ") -> " + status);
			if (listener != null) {
				Map<String, String> response = new HashMap<String, String>();
				response.put("Call-ID", requestHeaders.get("Call-ID"));
				listener.onStatus(status, response);
			}
		});
	}

	/** INVITE from a user to a URI. The caller hears of the outcome through onCallEvent. */
	public Call invite(String from, String toUri, boolean video, String callIdHeader, Endpoint caller) {
		final Call call = new Call(nextCallId.getAndIncrement(), from, userOf(toUri), video,
				callIdHeader != null ? callIdHeader : UUID.randomUUID().toString(), caller);
		callLog.add(call);
		post(() -> {
			if (noCredit.contains(call.from)) {
				end(call, call.caller, 402);
			} else if (isServiceAccount(call.to)) {
				onServiceInvite(call);
			} else {
				Endpoint callee = registrations.get(call.to);
				if (callee == null) {
					end(call, call.caller, 404);
				} else {
					call.callee = callee;
					Log.d(TAG, "INVITE " + call.from + " -> " + call.to + " video=" + call.video);
					callee.onInvite(call);
				}
			}
		});
		return call;
	}

	/** Answer of the callee: 1xx rings, 2xx connects, 3xx and above reject with that status. */
	public void respond(final Call call, final int statusCode) {
		post(() -> {
			if (call.state == 3 || call.state == 2) {
				return;
			}
			if (statusCode < 200) {
				call.state = 1;
				call.caller.onCallEvent(call, RINGING, statusCode);
			} else if (statusCode < 300) {
				call.state = 2;
				call.caller.onCallEvent(call, ANSWERED, statusCode);
			} else {
				end(call, call.caller, statusCode);
			}
		});
	}

	/** CANCEL (before the answer; the callee ends with 487) or BYE (the other party ends with 200). */
	public void hangup(final Call call, final Endpoint by) {
		post(() -> {
			if (call.state == 3) {
				return;
			}
			Endpoint other = by == call.caller ? call.callee : call.caller;
			end(call, other, call.state == 2 ? 200 : 487);
		});
	}

	/** re-INVITE putting the other party on hold or taking it off hold. */
	public void hold(final Call call, final Endpoint by, final boolean hold) {
		post(() -> {
			Endpoint other = by == call.caller ? call.callee : call.caller;
			if (call.state == 2 && other != null) {
				other.onCallEvent(call, hold ? HELD : RESUMED, 200);
			}
		});
	}

	private static void end(Call call, Endpoint party, int statusCode) {
		call.state = 3;
		call.finalStatus = statusCode;
		Log.d(TAG, "call " + call.id + " " + call.from + " -> " + call.to + " ended " + statusCode);
		if (party != null) {
			party.onCallEvent(call, ENDED, statusCode);
		}
	}

	// ---- Server-side accounts -------------------------------------------------------------------

	/** The conference manager, conference rooms ("conf..."), the message service and the SMS gateway. */
	static boolean isServiceAccount(String user) {
		return user != null && (user.startsWith("conf") || "message-service".equals(user) || "smsc".equals(user));
	}

	/**
	 * The single place where the server's own accounts answer MESSAGEs: conf_manager (#confreq,
	 * #rooms, #reqev) and the rooms conf* (#invite, #list, #leave, #avcast, #avjoin, #aconf, #umode,
	 * and text) answer through ConferenceRooms; message-service / smsc accept (200) without reply.
	 * Replies go back to users with send(...) from the service account's name.
	 */
	private int onServiceMessage(String from, String to, String contentType, String body, Map<String, String> headers) {
		Log.d(TAG, "service account " + to + " got from " + from + ": " + body);
		if (to.startsWith("conf")) {
			return conferences.onMessage(from, to, contentType, body, headers);
		}
		return 200;
	}

	/** The single place where an INVITE to a conference room is answered: its members get in (200). */
	private void onServiceInvite(Call call) {
		int status = conferences.onInvite(call);
		if (status != 200) {
			end(call, call.caller, status);
			return;
		}
		call.state = 2;
		call.caller.onCallEvent(call, ANSWERED, 200);
	}

	/**
	 * An event of the events database that conf_manager opens rooms for (#reqev): its owner opens
	 * the room; type 1 video, 2 audio.
	 */
	public void addEvent(String eventId, String ownerSipId, int type, String name) {
		conferences.addEvent(eventId, ownerSipId, type, name);
	}

	/** The event is gone from the events database: conf_manager opens no room for it any more. */
	public void removeEvent(String eventId) {
		conferences.removeEvent(eventId);
	}

	/** Whether a user is a member of a conference room. */
	public boolean isRoomMember(String roomId, String user) {
		return conferences.isMember(roomId, user);
	}

	/** A MESSAGE sent by the server itself (e.g. from conf_manager); returns the delivery status. */
	public int send(String from, String to, String contentType, String body) {
		Endpoint target = registrations.get(userOf(to));
		if (target == null) {
			return 404;
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Call-ID", UUID.randomUUID().toString());
		return target.onMessage(from, userOf(to), contentType, body, headers);
	}

	/** User part of "sip:user@host", "<sip:user@host>", "\"Name\" <sip:user@host>" or "user". */
	public static String userOf(String uri) {
		if (uri == null) {
			return null;
		}
		String s = uri.trim();
		int lt = s.indexOf('<');
		if (lt >= 0) {
			int gt = s.indexOf('>', lt);
			s = s.substring(lt + 1, gt > lt ? gt : s.length());
		}
		int colon = s.indexOf(':');
		if (colon >= 0) {
			s = s.substring(colon + 1);
		}
		int at = s.indexOf('@');
		if (at >= 0) {
			s = s.substring(0, at);
		}
		int semi = s.indexOf(';');
		return semi >= 0 ? s.substring(0, semi) : s;
	}

	// ---- A run acting as another account -------------------------------------------------------

	/**
	 * Another account, driven by a test or a run: it registers, sends MESSAGEs, places, answers and
	 * ends calls, and records what reaches it. Blocking methods must not run on the network thread.
	 */
	public static class RemoteAccount implements Endpoint {
		public final String user;
		/** Received MESSAGEs as {from, contentType, body, Call-ID}. */
		public final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());
		/** Calls that reached this account or that it placed. */
		public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
		/** Events of its calls as {callId, event, statusCode}. */
		public final List<int[]> events = Collections.synchronizedList(new ArrayList<int[]>());
		/** How to answer INVITEs: 180 rings until answer(), 200 answers, 486 is busy... */
		public volatile int answerInvitesWith = 180;

		public RemoteAccount(String user) {
			this.user = user;
		}

		public int register() {
			return get().register(user, this, 900);
		}

		public void unregister() {
			get().register(user, this, 0);
		}

		/** Sends a MESSAGE and waits for its answer (0 when none came within 10 s). */
		public int sendMessage(String to, String contentType, String body) {
			final LinkedBlockingQueue<Integer> answer = new LinkedBlockingQueue<Integer>();
			get().message(user, to, contentType, body, null, (status, headers) -> answer.add(status));
			try {
				Integer status = answer.poll(10, TimeUnit.SECONDS);
				return status != null ? status : 0;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return 0;
			}
		}

		public Call call(String to, boolean video) {
			Call call = get().invite(user, to, video, null, this);
			calls.add(call);
			return call;
		}

		public void answer(Call call) {
			get().respond(call, 200);
		}

		public void reject(Call call, int statusCode) {
			get().respond(call, statusCode);
		}

		public void hangup(Call call) {
			get().hangup(call, this);
		}

		public void hold(Call call, boolean hold) {
			get().hold(call, this, hold);
		}

		public Call lastCall() {
			synchronized (calls) {
				return calls.isEmpty() ? null : calls.get(calls.size() - 1);
			}
		}

		@Override
		public int onMessage(String from, String to, String contentType, String body, Map<String, String> headers) {
			messages.add(new String[] {from, contentType, body, headers.get("Call-ID")});
			return 200;
		}

		@Override
		public void onInvite(Call call) {
			calls.add(call);
			if (answerInvitesWith != 0) {
				get().respond(call, answerInvitesWith);
			}
		}

		@Override
		public void onCallEvent(Call call, int event, int statusCode) {
			events.add(new int[] {call.id, event, statusCode});
		}
	}
}
