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

    /**
     * Returns the child nodes of the node.
     *
     * @return The child nodes, or null when they are not kept as nodes.
     */
    java.util.List<TreeNode> getSubNodes();

    /**
     * Links the node to its parent.
     *
     * @param node The parent node.
     */
    void setParentNode(TreeNode node);
}
