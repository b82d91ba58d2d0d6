/*
 * Tree node holding a list of categories under the "item" key, plus a parent link and a saved
 * scroll position that are set through setters. isTopNode and isLeaf are derived from the parent
 * link and the list. getSubNodes always returns null, so children are reached only through
 * getCategoryList.
 */
package com.lorrevex.aisteps.rest.entity.category;

import android.util.Pair;

import com.lorrevex.aisteps.rest.entity.GenericJsonEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

import unnamed.TreeNode;

public class CategoryData extends GenericJsonEntity implements TreeNode {
    @JsonProperty("item")
    private List<Category> categoryList;

    private CategoryData parentCategoryData;

    Pair<Integer, Integer> scrollParams;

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
        // The cast throws ClassCastException if node is some other TreeNode type; passing null is
        // accepted and makes this a top node again.
        parentCategoryData = (CategoryData) node;

    }

    @Override
    public boolean isTopNode() {
        return parentCategoryData == null;
    }

    @Override
    public boolean isLeaf() {
        // A null list, as when "item" is absent, and an empty list both count as a leaf.
        return categoryList == null || categoryList.size() == 0;

    }

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public Pair<Integer, Integer> getScrollPosition() {
        return scrollParams;
    }

    public void setScrollPosition(Pair<Integer, Integer> scrollMap) {
        this.scrollParams = scrollMap;
    }


}
