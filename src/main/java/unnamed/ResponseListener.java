/*
 * Callback pair for an operation that yields a string result or fails with an exception.
 */
package unnamed;

public interface ResponseListener {
    void onResult(String result);

    void onError(Exception e);
}
