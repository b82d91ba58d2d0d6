/*
 * Stand-in for the Digits SDK (phone-number sign-in by Twitter/Fabric), under the names the app's
 * Digits copies use; no registry serves it and its sign-in service can't be had here.
 */
package unnamed;

/** The message shown for a Digits error code. */
public interface ErrorMessages {
    String getMessage(int code);
}
