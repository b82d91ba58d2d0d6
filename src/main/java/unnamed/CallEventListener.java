/*
 * Callback pair for call mode and call state changes, both passed as ints.
 */
package unnamed;

public interface CallEventListener {
    public void onModeChanged(final int callMode);
    public void onStateChanged(final int callState);
}
