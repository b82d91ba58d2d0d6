package unnamed;

/**
 * Called once when a background operation has finished.
 */
public interface CompletionListener {

    void onComplete();
}
