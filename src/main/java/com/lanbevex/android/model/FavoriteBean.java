/*
 * Holds one page of a user's favorites: a total count, current page, total pages and the
 * FavoriteObj entries on that page. The constructor seeds the counters with "0" and the list with
 * an empty ArrayList, so a fresh instance reads as an empty page rather than as nulls. Paging
 * values stay Strings and are not parsed or checked against each other. The bean returns null from
 * getId, while each FavoriteObj returns its own ID.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 收藏类
 */
public class FavoriteBean extends Node implements Serializable {

    private String Count;
    /**
     * Returned by reference from getFavorites, so adding to that list changes this bean;
     * setFavorites(null) undoes the empty-list default.
     */
    private ArrayList<FavoriteObj> Favorites;
    private String CurPage;
    private String TotalPage;

    public FavoriteBean() {
        this.Count = "0";
        this.CurPage = "0";
        this.TotalPage = "0";
        this.Favorites = new ArrayList<>();
    }

    public String getCount() {
        return Count;
    }

    public String getCurPage() {
        return CurPage;
    }

    public ArrayList<FavoriteObj> getFavorites() {
        return Favorites;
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

    public void setFavorites(ArrayList<FavoriteObj> favorites) {
        Favorites = favorites;
    }

    public void setTotalPage(String totalPage) {
        TotalPage = totalPage;
    }

    @Override
    public String getId() {
        return null;
    }


    /**
     * Inner, not static, so each entry holds a reference to the FavoriteBean it was created
     * through, as in page.new FavoriteObj().
     */
    public class FavoriteObj extends Node {

        private String CollectionID;
        private String ID;
        private String LastChangeTime;
        private String Mark;
        private String Name;
        /**
         * A length value kept as a String; this class sets no unit or format for it.
         */
        private String OverallLength;
        private String ThumbnailGalleryUrl;
        private String ThumbnailSmallUrl;
        /**
         * One of three thumbnail URLs, with gallery and small variants; each is stored separately
         * with no fallback between them.
         */
        private String ThumbnailUrl;
        private String SourceFrom;


        public String getCollectionID() {
            return CollectionID;
        }

        public String getID() {
            return ID;
        }

        /**
         * Returns the entry's ID, so list code that keys by getId can tell favorites apart, unlike
         * with the outer bean.
         */
        public String getId() {
            return ID;
        }

        public String getLastChangeTime() {
            return LastChangeTime;
        }

        public String getMark() {
            return Mark;
        }

        public String getName() {
            return Name;
        }

        public String getOverallLength() {
            return OverallLength;
        }
        public String getSourceFrom() {
            return SourceFrom;
        }

        public String getThumbnailGalleryUrl() {
            return ThumbnailGalleryUrl;
        }

        public String getThumbnailSmallUrl() {
            return ThumbnailSmallUrl;
        }

        public String getThumbnailUrl() {
            return ThumbnailUrl;
        }

        public void setCollectionID(String CollectionID) {
            this.CollectionID = CollectionID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public void setLastChangeTime(String LastChangeTime) {
            this.LastChangeTime = LastChangeTime;
        }

        public void setMark(String Mark) {
            this.Mark = Mark;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public void setOverallLength(String OverallLength) {
            this.OverallLength = OverallLength;
        }
        public void setSourceFrom(String SourceFrom) {
            this.SourceFrom = SourceFrom;
        }

        public void setThumbnailGalleryUrl(String ThumbnailGalleryUrl) {
            this.ThumbnailGalleryUrl = ThumbnailGalleryUrl;
        }

        public void setThumbnailSmallUrl(String ThumbnailSmallUrl) {
            this.ThumbnailSmallUrl = ThumbnailSmallUrl;
        }

        public void setThumbnailUrl(String ThumbnailUrl) {
            this.ThumbnailUrl = ThumbnailUrl;
        }
    }

}
