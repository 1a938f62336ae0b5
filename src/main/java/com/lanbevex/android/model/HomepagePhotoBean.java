/*
 * Wraps the homepage 摄影专题 list, which starts empty. Each inner item holds a collection trace ID, a
 * history month ID, a thumbnail address, a title and a user ID as strings. Both the wrapper and
 * its items return null from getId.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主页--摄影专题
 */
public class HomepagePhotoBean extends Node implements Serializable {

    /**
     * The list is non-null on a fresh object; setData replaces it by reference and can leave it
     * null.
     */
    private ArrayList<HomepagePhotoObj> data = new ArrayList<HomepagePhotoObj>();

    public ArrayList<HomepagePhotoObj> getData() {
        return data;
    }

    public void setData(ArrayList<HomepagePhotoObj> data) {
        this.data = data;
    }

    @Override
    public String getId() {
        return null;
    }

    /**
     * 主页--摄影专题数据Item
     */
    public class HomepagePhotoObj extends Node {
        private String CollectionTraceID;
        private String HistoryMonthID;
        private String ThumbnailUrl;
        private String Title;
        private String UserID;

        public String getCollectionTraceID() {
            return CollectionTraceID;
        }

        public String getHistoryMonthID() {
            return HistoryMonthID;
        }

        public String getThumbnailUrl() {
            return ThumbnailUrl;
        }

        public String getTitle() {
            return Title;
        }

        public String getUserID() {
            return UserID;
        }

        public void setCollectionTraceID(String collectionTraceID) {
            CollectionTraceID = collectionTraceID;
        }

        public void setHistoryMonthID(String historyMonthID) {
            HistoryMonthID = historyMonthID;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            ThumbnailUrl = thumbnailUrl;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public void setUserID(String userID) {
            UserID = userID;
        }

        @Override
        public String getId() {
            // Returns null rather than CollectionTraceID, HistoryMonthID or UserID, so none of the
            // item's identifiers is exposed through getId.
            return null;
        }
    }
}
