/*
 * Callback pair that reports a string result on success or a string describing the failure.
 */
package unnamed;

public interface ResultListener {
    void onSuccess(String result);

    void onFailure(String error);
}
