/*
 * Describes one trace series as eight string fields: its ID and name, a sort value, the category
 * and subcategory it belongs to with their names, and a transparent thumbnail address. Nothing has
 * a default, so every getter returns null until set.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;

/**
 * 轨迹系列数据
 */
public class GalleryMapTraceSeriesBean extends Node implements Serializable {

    private String CategoryID;
    private String CategoryName;
    private String ID;
    private String Name;
    /**
     * Sort is kept as text, so comparing it as a string puts "10" before "9"; a caller ordering
     * series numerically must parse it first.
     */
    private String Sort;
    private String SubCategoryID;
    private String SubCategoryName;
    private String TransparentThumbnailUrl;

    public String getCategoryID() {
        return CategoryID;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public String getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public String getSort() {
        return Sort;
    }

    public String getSubCategoryID() {
        return SubCategoryID;
    }

    public String getSubCategoryName() {
        return SubCategoryName;
    }

    public String getTransparentThumbnailUrl() {
        return TransparentThumbnailUrl;
    }

    public void setCategoryID(String categoryID) {
        CategoryID = categoryID;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setSort(String sort) {
        Sort = sort;
    }

    public void setSubCategoryID(String subCategoryID) {
        SubCategoryID = subCategoryID;
    }

    public void setSubCategoryName(String subCategoryName) {
        SubCategoryName = subCategoryName;
    }

    public void setTransparentThumbnailUrl(String transparentThumbnailUrl) {
        TransparentThumbnailUrl = transparentThumbnailUrl;
    }

    /**
     * Returns null instead of the ID field, so getID is the only way to read the series identifier
     * here.
     */
    @Override
    public String getId() {
        return null;
    }
}
