/*
 * Callbacks for session start and for a call connecting, ringing, ending or failing.
 */
package unnamed;

public interface SessionEventListener {
    void onStart();

    void onConnected(long callId);

    void onRinging(long callId);

    void onEnded(long callId);

    void onFailed(long callId);
}
