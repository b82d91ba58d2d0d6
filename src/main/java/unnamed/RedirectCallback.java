package unnamed;

/**
 * Called by EventConferenceSipService.checkEventTime when an event's time window has already
 * passed, so the caller can leave or disable the event's start control.
 */
public interface RedirectCallback {
    void redirect();
}
