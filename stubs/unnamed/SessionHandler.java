/*
 * Stand-in for the Digits SDK (phone-number sign-in by Twitter/Fabric), under the names the app's
 * Digits copies use; no registry serves it and its sign-in service can't be had here.
 */
package unnamed;

/** Keeps the session of a successful login. */
public interface SessionHandler<T> {
    void handle(T session);
}
