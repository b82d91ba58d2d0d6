/*
 * Callback for an asynchronous operation that gives a string result or an error.
 */
package unnamed;

public interface ResultCallback {
    void onSuccess(String result);

    void onError(Throwable error);
}
