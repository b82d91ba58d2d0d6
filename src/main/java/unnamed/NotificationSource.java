package unnamed;

/**
 * What a notification is about: the chat (or conference room) it belongs to, who sent it and its
 * text. Notification filters (NodeFilter) match on it, for example an open chat screen suppresses
 * notifications whose sipId is its own remote id.
 */
public final class NotificationSource {

    /** Sip id of the chat or conference room the notification belongs to. */
    public final String sipId;

    /** Sip id of the sender. */
    public final String fromSipId;

    /** Message text or room name shown in the notification. */
    public final String text;

    public NotificationSource(String sipId, String fromSipId, String text) {
        this.sipId = sipId;
        this.fromSipId = fromSipId;
        this.text = text;
    }
}
