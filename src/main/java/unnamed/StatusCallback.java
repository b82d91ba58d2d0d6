/*
 * Callback receiving progress numbers, status text, and finish or cancel signals.
 */
package unnamed;

public interface StatusCallback {

	void onProgress(int progress);

	void onMessage(String status);

	void onFinish();

	void onCancel();

}
