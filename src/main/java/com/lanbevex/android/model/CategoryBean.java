/*
 * Models a category with its name, ID, parent ID, search count and a list of subcategories one
 * level down. Each SubCategory repeats the scalar fields but has no list of its own, so the tree
 * this class can hold stops at two levels. Values are held as given, with no check that a
 * subcategory's ParentID matches the enclosing category's ID.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;
import java.util.List;

/**
 * 分类
 */
public class CategoryBean extends Node implements Serializable {

    private String CategoryName;
    private String ID;
    private String ParentID;
    /**
     * A count kept as a String; parse it before comparing or sorting categories by it.
     */
    private String SearchCount;
    /**
     * Null until set, since no constructor or initialiser fills it; callers iterating it need a
     * null check.
     */
    private List<SubCategory> SubCategory;

    public String getCategoryName() {
        return CategoryName;
    }

    public String getID() {
        return ID;
    }

    public String getParentID() {
        return ParentID;
    }

    public String getSearchCount() {
        return SearchCount;
    }

    public List<SubCategory> getSubCategory() {
        return SubCategory;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setParentID(String parentID) {
        ParentID = parentID;
    }

    public void setSearchCount(String searchCount) {
        SearchCount = searchCount;
    }

    public void setSubCategory(List<SubCategory> subCategory) {
        SubCategory = subCategory;
    }

    /**
     * Returns null; the category's own key is read through getID instead.
     */
    @Override
    public String getId() {
        return null;
    }

    /**
     * Inner non-static class, so each SubCategory holds a reference to its enclosing CategoryBean
     * and is created through one, as in category.new SubCategory(). Like the outer bean, it
     * implements Serializable.
     */
    public class SubCategory implements Serializable {
        private String CategoryName;
        private String ID;
        private String ParentID;
        private String SearchCount;

        public String getCategoryName() {
            return CategoryName;
        }

        public String getID() {
            return ID;
        }

        public String getParentID() {
            return ParentID;
        }

        public String getSearchCount() {
            return SearchCount;
        }

        public void setCategoryName(String categoryName) {
            CategoryName = categoryName;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public void setParentID(String parentID) {
            ParentID = parentID;
        }

        public void setSearchCount(String searchCount) {
            SearchCount = searchCount;
        }

    }

}
