/*
 * Wraps the list of homepage ICON items. Each item is an inner object with an alias, an ID, a
 * subcategory ID and name, and a transparent thumbnail address, all strings. There are no paging
 * fields: the wrapper holds only the list, which starts empty, and returns null from getId, while
 * each item returns its ID.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主页--ICON
 */
public class HomepageCommonBean extends Node implements Serializable {

    /**
     * getData returns this list itself and setData replaces it by reference, so a null passed in
     * makes getData return null.
     */
    private ArrayList<HomepageCommonObj> data = new ArrayList<HomepageCommonObj>();

    public ArrayList<HomepageCommonObj> getData() {
        return data;
    }

    public void setData(ArrayList<HomepageCommonObj> data) {
        this.data = data;
    }

    @Override
    public String getId() {
        return null;
    }

    /**
     * 主页--ICON数据Item
     */
    public class HomepageCommonObj extends Node {
        private String Alias;
        private String ID;
        private String SubCategoryID;
        private String SubCategoryName;
        private String TransparentThumbnailUrl;

        public String getAlias() {
            return Alias;
        }

        public String getID() {
            return ID;
        }

        @Override
        public String getId() {
            // Identity through getId is the ID field, the same value getID returns, and is null
            // until setID runs.
            return ID;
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

        public void setAlias(String alias) {
            Alias = alias;
        }

        public void setID(String ID) {
            this.ID = ID;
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
    }
}
