/*
 * Stand-in for the Digits SDK (phone-number sign-in by Twitter/Fabric), under the names the app's
 * Digits copies use; no registry serves it and its sign-in service can't be had here.
 */
package unnamed;

/** A successful Digits answer. */
public final class CallbackResult<T> {

    public final T data;

    public CallbackResult(T data) {
        this.data = data;
    }
}
