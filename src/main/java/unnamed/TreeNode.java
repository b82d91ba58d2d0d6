package unnamed;

/**
 * Represents the base of tree nodes.
 */
public interface TreeNode {
    /**
     * Returns whether the node is a leaf.
     *
     * @return Whether the node is a leaf.
     */
    boolean isLeaf();

    /**
     * Returns the parent node of the node.
     *
     * @return The parent node of this node.
     */
    TreeNode getParentNode();

    /**
     * Returns whether the node is the top node.
     *
     * @return Whether the node is a top node.
     */
    boolean isTopNode();
}
