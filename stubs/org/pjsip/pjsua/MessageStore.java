// Part of the SIP server stand-in (SipServer), for the server's message service that no registry
// serves. It keeps every MESSAGE routed from a user to a user or a phone number, which is the
// chat history that history.php serves (backend/HistoryRoutes). A MESSAGE to a known user who is
// offline is accepted with 202 (RFC 3428 store-and-forward) and held until that user registers
// again; then "message-service" reports the delivery to the sender. A MESSAGE to a phone number
// goes to the SMS gateway, whose "smsc" reports the delivery. Reports are JSON
// {"cmd":"msg_report","data":{"callid","sip","status":"delivered"}}.
package org.pjsip.pjsua;

import org.codehaus.jackson.map.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class MessageStore {

    /** One stored MESSAGE, in server time. */
    public static final class Stored {
        public final String from;
        public final String to;
        public final String contentType;
        public final String body;
        public final String callId;
        public final long time;
        volatile boolean delivered;
        final Set<String> deletedFor = ConcurrentHashMap.newKeySet();

        Stored(String from, String to, String contentType, String body, String callId, long time) {
            this.from = from;
            this.to = to;
            this.contentType = contentType;
            this.body = body;
            this.callId = callId;
            this.time = time;
        }

        public boolean isDelivered() {
            return delivered;
        }

        /** The other side of the conversation, seen from a user. */
        public String partnerOf(String user) {
            return user.equals(from) ? to : from;
        }
    }

    private final SipServer server;
    private final List<Stored> messages = new ArrayList<Stored>();
    /** Users that have registered at least once: the server knows them while they are offline. */
    private final Set<String> subscribers = ConcurrentHashMap.newKeySet();
    private volatile long clockShift;

    MessageStore(SipServer server) {
        this.server = server;
    }

    synchronized void reset() {
        messages.clear();
        subscribers.clear();
        clockShift = 0;
    }

    /** Moves the server's clock for the messages stored from now on (e.g. days back). */
    public void shiftClock(long millis) {
        clockShift = millis;
    }

    static boolean isPhoneNumber(String user) {
        return user != null && user.matches("[+]?[0-9]+");
    }

    private synchronized Stored store(String from, String to, String contentType, String body,
            Map<String, String> headers) {
        Stored stored = new Stored(from, to, contentType, body, headers.get("Call-ID"),
                System.currentTimeMillis() + clockShift);
        messages.add(stored);
        return stored;
    }

    /** Routes a MESSAGE from a user to a user (target, when registered) or a phone number. Network thread. */
    int route(String from, String to, String contentType, String body, Map<String, String> headers,
            SipServer.Endpoint target) {
        if (isPhoneNumber(to)) {
            final Stored sms = store(from, to, contentType, body, headers);
            server.post(() -> {
                sms.delivered = true;
                report("smsc", sms);
            });
            return 200;
        }
        if (target != null) {
            int status = target.onMessage(from, to, contentType, body, headers);
            if (status / 100 == 2) {
                store(from, to, contentType, body, headers).delivered = true;
            }
            return status;
        }
        if (!subscribers.contains(to)) {
            return 404;
        }
        store(from, to, contentType, body, headers);
        return 202;
    }

    /** A user registered: delivers what was held for it, then reports each delivery to its sender. */
    void onRegistered(final String user, final SipServer.Endpoint endpoint) {
        subscribers.add(user);
        server.post(() -> {
            for (Stored held : heldFor(user)) {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Call-ID", held.callId);
                int status = endpoint.onMessage(held.from, held.to, held.contentType, held.body,
                        Collections.unmodifiableMap(headers));
                if (status / 100 == 2) {
                    held.delivered = true;
                    report("message-service", held);
                }
            }
        });
    }

    private synchronized List<Stored> heldFor(String user) {
        List<Stored> held = new ArrayList<Stored>();
        for (Stored stored : messages) {
            if (user.equals(stored.to) && !stored.delivered) {
                held.add(stored);
            }
        }
        return held;
    }

    private void report(String service, Stored stored) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("callid", stored.callId);
        data.put("sip", stored.to);
        data.put("status", "delivered");
        Map<String, Object> report = new LinkedHashMap<String, Object>();
        report.put("cmd", "msg_report");
        report.put("data", data);
        try {
            server.send(service, stored.from, "application/json", new ObjectMapper().writeValueAsString(report));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- What history.php reads and deletes ------------------------------------------------------

    /** The messages between a user and a chat partner that the user has not deleted, oldest first. */
    public synchronized List<Stored> conversation(String user, String partner) {
        List<Stored> found = new ArrayList<Stored>();
        for (Stored stored : messages) {
            if (!stored.deletedFor.contains(user) && (user.equals(stored.from) || user.equals(stored.to))
                    && partner.equals(stored.partnerOf(user))) {
                found.add(stored);
            }
        }
        return found;
    }

    /** The last message of each of a user's chats, newest chat first. */
    public synchronized List<Stored> lastOfEachChat(String user) {
        Map<String, Stored> last = new LinkedHashMap<String, Stored>();
        for (Stored stored : messages) {
            if (!stored.deletedFor.contains(user) && (user.equals(stored.from) || user.equals(stored.to))) {
                last.remove(stored.partnerOf(user));
                last.put(stored.partnerOf(user), stored);
            }
        }
        List<Stored> chats = new ArrayList<Stored>(last.values());
        Collections.reverse(chats);
        return chats;
    }

    /** Deletes, for this user only, the message with this Call-ID; returns how many were deleted. */
    public synchronized int deleteMessage(String user, String callId) {
        int deleted = 0;
        for (Stored stored : messages) {
            if (callId.equals(stored.callId) && (user.equals(stored.from) || user.equals(stored.to))
                    && stored.deletedFor.add(user)) {
                deleted++;
            }
        }
        return deleted;
    }

    /** Deletes, for this user only, the whole chat with a partner; returns how many were deleted. */
    public synchronized int deleteChat(String user, String partner) {
        int deleted = 0;
        for (Stored stored : conversation(user, partner)) {
            stored.deletedFor.add(user);
            deleted++;
        }
        return deleted;
    }
}
