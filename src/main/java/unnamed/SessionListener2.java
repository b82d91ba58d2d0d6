package unnamed;

/**
 * Told by a TurnFileSession once every file client's data connection is bound (ConnectionBind
 * answered).
 */
public interface SessionListener2 {
    void onBindComplete();
}
