package unnamed;

/**
 * Told by a list row when the message it shows has been delivered.
 */
public interface ItemListener {

    void onMessageDelivered();
}
