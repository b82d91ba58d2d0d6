/*
 * Contract for a list item that is a message: remote id, text, and flags for delivered, SMS and
 * pending.
 */
package unnamed;

public interface MessageItem extends ListItem
{
    String getRemoteSipId();

    boolean isDelivered();

    boolean isSms();

    String getMessage();

	boolean isPending();
}
