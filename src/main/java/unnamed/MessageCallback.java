/*
 * Reports a sent message's outcome: its Call-ID on success, or an error.
 */
package unnamed;

public interface MessageCallback {
    void onSuccess(String callId);

    void onError(Throwable error);
}
