/*
 * Keeps call sessions in a concurrent map keyed by remote sip id. Subclasses create sessions, and
 * the registry stores, finds, removes and hangs them all up, and decides whether another call
 * fits. Creating a session for a sip id that is already present replaces the stored one without
 * hanging it up.
 */
package unnamed;

import com.lorrevex.aisteps.sip.api.communication.call.CallMode;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CallSessionRegistry<T extends ActiveCall> {

    private static final String logTag = CallSessionRegistry.class.getName();

    /**
     * A concurrent map, so lookups, removals and the iteration in hangupAll can run while other
     * threads change the map.
     */
    protected Map<String, T> sessions = new ConcurrentHashMap<>(16, 0.75f, 4);

    public abstract T newSession(CallMode callMode, String remoteSipId);

    public abstract T newSessionById(Long id);

    public final T createSession(CallMode callMode, boolean videoSendingEnabled, String remoteSipId) {
        T callSession = newSession(callMode, remoteSipId);
        callSession.setVideoSendingEnabled(videoSendingEnabled);
        sessions.put(remoteSipId, callSession);
        return callSession;
    }

    public final T getSession(String remoteSipId) {
        return sessions.get(remoteSipId);
    }

    public final void removeSession(T session) {
        // Removes by key, so whatever session is stored under this sip id goes, even if it is a
        // different object.
        sessions.remove(session.getRemoteSipId());
    }

    /**
     * Checks whether another call can be accepted, i.e. whether fewer than two
     * of the registered sessions are active or pending.
     *
     * @return false when two sessions are active or pending, true otherwise.
     */
    public final boolean hasFreeCallSlot() {
        // Example: with session A active, B pending and C idle, the count reaches 2 at B, the loop
        // stops and the method returns false; with only A active it returns true.
        boolean inCall = false;
        int activeCallCount = 0;
        int maximumNumberOfActiveCallAllowed = 2;
        for (T callSession : sessions.values()) {
            if ((callSession.isCallActive()) || callSession.isCallPending()) {
                AppLog.debug(logTag, "InviteReceiver isInCall " +
                                "isCallActive() = " + callSession.isCallActive() +
                                " isCallPending() = " + callSession.isCallPending() +
                                " callSession = " + callSession +
                                " activeCallCount = " + activeCallCount +
                                " numberOfCallsCanBeActive = " + maximumNumberOfActiveCallAllowed
                );
                activeCallCount++;
                if (activeCallCount == maximumNumberOfActiveCallAllowed) {
                    inCall = true;
                    break;
                }
            }
        }
        return !inCall;
    }

    public final void hangupAll() {
        Iterator<Map.Entry<String, T>> iterator = sessions.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, T> entry = iterator.next();
            T session = entry.getValue();
            // Each session is hung up before its entry is removed through the iterator, which the
            // concurrent map permits during iteration.
            session.hangupCall();
            iterator.remove();
        }
    }

    public final boolean hasSessions() {
        return !sessions.isEmpty();
    }
}
