package unnamed;

/**
 * Filters tree nodes.
 */
public interface NodeFilter {
    /**
     * Returns true if the node will match, otherwise false.
     *
     * @param node The node to be matched.
     * @return True if the node will match, otherwise false.
     */
    boolean accept(NotificationSource node);
}
