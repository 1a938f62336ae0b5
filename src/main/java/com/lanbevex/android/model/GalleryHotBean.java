/*
 * Holds one page of hot-trace results, made up of paging counters kept as strings and a list of
 * item objects. Each item carries a trace's identifiers, names and counts, also as strings. The
 * page object and its items both extend Node, and both return null from getId, so neither has an
 * identity through that method. Items are non-static inner classes, so each one is created through
 * an existing GalleryHotBean and keeps a reference to it.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 热点轨迹数据
 */
public class GalleryHotBean extends Node implements Serializable {

    /**
     * Paging fields start as the string "0", so their getters return "0" rather than null until a
     * setter runs; setters accept any string, null included, and nothing here parses or checks it.
     */
    private String Count = "0";
    private String CurPage = "0";
    private String TotalPage = "0";
    /**
     * Starts empty so getData never returns null on a fresh object; setData stores the given
     * reference as is, so passing null makes getData return null afterwards.
     */
    private ArrayList<GalleryHotObj> data = new ArrayList<GalleryHotObj>();

    public String getCount() {
        return Count;
    }

    public String getCurPage() {
        return CurPage;
    }

    /**
     * Returns the live list rather than a copy, so items the caller adds or removes change this
     * object.
     */
    public ArrayList<GalleryHotObj> getData() {
        return data;
    }

    public String getTotalPage() {
        return TotalPage;
    }

    public void setCount(String count) {
        Count = count;
    }

    public void setCurPage(String curPage) {
        CurPage = curPage;
    }

    public void setData(ArrayList<GalleryHotObj> data) {
        this.data = data;
    }

    public void setTotalPage(String totalPage) {
        TotalPage = totalPage;
    }

    @Override
    public String getId() {
        // Returns null whatever the paging values or list contents are.
        return null;
    }

    /**
     * 热点轨迹数据Item
     */
    public class GalleryHotObj extends Node {
        private String Alias;
        private String CategoryID;
        private String CityID;
        private String ID;
        private String LikeCount;
        private String Name;
        private String OverallLength;
        private String ProvinceID;
        private String RecordCount;
        private String SourceFrom;
        private String SubCategoryID;

        public String getAlias() {
            return Alias;
        }

        public String getCategoryID() {
            return CategoryID;
        }

        public String getCityID() {
            return CityID;
        }

        public String getID() {
            return ID;
        }

        public String getLikeCount() {
            return LikeCount;
        }

        public String getName() {
            return Name;
        }

        public String getOverallLength() {
            return OverallLength;
        }

        public String getProvinceID() {
            return ProvinceID;
        }

        public String getRecordCount() {
            return RecordCount;
        }

        public String getSourceFrom() {
            return SourceFrom;
        }

        public String getSubCategoryID() {
            return SubCategoryID;
        }

        public void setAlias(String alias) {
            Alias = alias;
        }

        public void setCategoryID(String categoryID) {
            CategoryID = categoryID;
        }

        public void setCityID(String cityID) {
            CityID = cityID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public void setLikeCount(String likeCount) {
            LikeCount = likeCount;
        }

        public void setName(String name) {
            Name = name;
        }

        public void setOverallLength(String overallLength) {
            OverallLength = overallLength;
        }

        public void setProvinceID(String provinceID) {
            ProvinceID = provinceID;
        }

        public void setRecordCount(String recordCount) {
            RecordCount = recordCount;
        }

        public void setSourceFrom(String sourceFrom) {
            SourceFrom = sourceFrom;
        }

        public void setSubCategoryID(String subCategoryID) {
            SubCategoryID = subCategoryID;
        }

        /**
         * Returns null even though the item has its own ID field; callers that need the identifier
         * must use getID.
         */
        @Override
        public String getId() {
            return null;
        }
    }
}
