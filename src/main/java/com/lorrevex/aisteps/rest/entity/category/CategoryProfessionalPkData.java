/*
 * Leaf-only tree node carrying the list of professional keys read from "customer_pk". It always
 * reports itself as a leaf and never as a top node, has no sub-nodes, and keeps a parent link that
 * callers set.
 */
package com.lorrevex.aisteps.rest.entity.category;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

import unnamed.TreeNode;

public class CategoryProfessionalPkData extends GenericJsonEntity implements
		TreeNode {
	@JsonProperty("customer_pk")
	private List<String> pkList;

	private CategoryData parentCategoryData;

	@Override
	public List<TreeNode> getSubNodes() {
		return null;
	}

	@Override
	public TreeNode getParentNode() {
		return parentCategoryData;
	}

	@Override
	public void setParentNode(TreeNode node) {
		// Throws ClassCastException unless node is a CategoryData or null.
		parentCategoryData = (CategoryData) node;
	}

	@Override
	public boolean isTopNode() {
		return false;
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	public List<String> getPkList() {
		return pkList;
	}

}
