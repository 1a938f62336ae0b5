/*
 * Wraps the homepage local-city list, which starts empty. Each inner item has a city ID and name,
 * an item ID and name, and a small thumbnail address, all strings. The wrapper returns null from
 * getId, and each item returns its ID field.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主页--本地城市
 */
public class HomepageLocalCityBean extends Node implements Serializable {

    /**
     * setData stores the given list reference and getData returns that same list, so edits made on
     * either side are shared.
     */
    private ArrayList<HomepageLocalCityObj> data = new ArrayList<HomepageLocalCityObj>();

    public ArrayList<HomepageLocalCityObj> getData() {
        return data;
    }

    public void setData(ArrayList<HomepageLocalCityObj> data) {
        this.data = data;
    }

    @Override
    public String getId() {
        return null;
    }

    /**
     * 主页--本地城市数据Item
     */
    public class HomepageLocalCityObj extends Node {
        /**
         * Two separate ID-and-name pairs are set independently, and getId uses ID, not CityID.
         */
        private String CityID;
        private String CityName;
        private String ID;
        private String Name;
        private String ThumbnailSmallUrl;

        public String getCityID() {
            return CityID;
        }

        public String getCityName() {
            return CityName;
        }

        public String getID() {
            return ID;
        }

        @Override
        public String getId() {
            return ID;
        }

        public String getName() {
            return Name;
        }

        public String getThumbnailSmallUrl() {
            return ThumbnailSmallUrl;
        }

        public void setCityID(String cityID) {
            CityID = cityID;
        }

        public void setCityName(String cityName) {
            CityName = cityName;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public void setName(String name) {
            Name = name;
        }

        public void setThumbnailSmallUrl(String thumbnailSmallUrl) {
            ThumbnailSmallUrl = thumbnailSmallUrl;
        }
    }
}
