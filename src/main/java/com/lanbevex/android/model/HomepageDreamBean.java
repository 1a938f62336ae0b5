/*
 * Wraps the homepage 梦幻轨迹 list, which starts empty. Each inner item holds a collection trace ID, a
 * custom trace ID, a thumbnail address, a trace name and a user ID as strings. Both the wrapper
 * and its items return null from getId, so the item identifiers are reachable only through their
 * own getters.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主页--梦幻轨迹
 */
public class HomepageDreamBean extends Node implements Serializable {

    /**
     * Starts empty so getData is non-null on a fresh object; setData replaces the reference and
     * getData returns that same list.
     */
    private ArrayList<HomepageDreamObj> data = new ArrayList<HomepageDreamObj>();

    public ArrayList<HomepageDreamObj> getData() {
        return data;
    }

    public void setData(ArrayList<HomepageDreamObj> data) {
        this.data = data;
    }

    @Override
    public String getId() {
        return null;
    }

    /**
     * 主页--梦幻轨迹数据Item
     */
    public class HomepageDreamObj extends Node {
        /**
         * An item has two trace identifiers, each set and read on its own; nothing here requires
         * either one to be present or picks between them.
         */
        private String CollectionTraceID;
        private String CustomTraceID;
        private String ThumbnailUrl;
        private String TraceName;
        private String UserID;

        public String getCollectionTraceID() {
            return CollectionTraceID;
        }

        public String getCustomTraceID() {
            return CustomTraceID;
        }

        public String getThumbnailUrl() {
            return ThumbnailUrl;
        }

        public String getTraceName() {
            return TraceName;
        }

        public String getUserID() {
            return UserID;
        }

        public void setCollectionTraceID(String collectionTraceID) {
            CollectionTraceID = collectionTraceID;
        }

        public void setCustomTraceID(String customTraceID) {
            CustomTraceID = customTraceID;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            ThumbnailUrl = thumbnailUrl;
        }

        public void setTraceName(String traceName) {
            TraceName = traceName;
        }

        public void setUserID(String userID) {
            UserID = userID;
        }

        @Override
        public String getId() {
            return null;
        }
    }
}
