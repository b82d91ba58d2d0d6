package unnamed;

/**
 * Told by a TurnFileSession once its last file client has been removed.
 */
public interface SessionListener {
    void onSessionClosed(TurnFileSession session);
}
