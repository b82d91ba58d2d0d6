package unnamed;

/**
 * Host of an embedded conference chat. Asked to rearrange its own views so that the chat gets
 * the whole space.
 */
public interface ConferenceViewListener {

    void setupViews();
}
