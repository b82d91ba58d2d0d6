package unnamed;

/**
 * Told by a TurnFileSession once every file client's data connection is bound (ConnectionBind
 * answered).
 */
public interface ConnectionBindListener {
    void onBindComplete();
}
