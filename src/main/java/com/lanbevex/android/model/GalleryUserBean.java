/*
 * Holds one page of the results labelled 达人秀, made up of paging counters as strings and a list of
 * inner user items. Each item has an ID, a number, a photo address, a signature, a total, a user
 * ID and a user name. Both the page and its items extend Node and return null from getId. Items
 * are non-static inner classes, so each must be created through an enclosing GalleryUserBean
 * instance and keeps a reference to it.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 达人秀
 */
public class GalleryUserBean extends Node implements Serializable {

    /**
     * Defaults of "0" keep the paging getters from returning null before any setter runs; the list
     * likewise starts empty, and setData stores whatever reference it is given, null included.
     */
    private String Count = "0";
    private String CurPage = "0";
    private String TotalPage = "0";
    private ArrayList<GalleryUserObj> data = new ArrayList<GalleryUserObj>();

    public String getCount() {
        return Count;
    }

    public String getCurPage() {
        return CurPage;
    }

    public ArrayList<GalleryUserObj> getData() {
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

    public void setData(ArrayList<GalleryUserObj> data) {
        this.data = data;
    }

    public void setTotalPage(String totalPage) {
        TotalPage = totalPage;
    }

    @Override
    public String getId() {
        return null;
    }

    /**
     * 达人秀数据Item
     */
    public class GalleryUserObj extends Node {
        private String ID;
        /**
         * No and Total are ints, unlike the string fields beside them, so they read as 0 rather
         * than null when never set.
         */
        private int No;
        private String PhotoUrl;
        private String Signature;
        private int Total;
        private String UserID;
        private String UserName;

        public String getID() {
            return ID;
        }

        public int getNo() {
            return No;
        }

        public String getPhotoUrl() {
            return PhotoUrl;
        }

        public String getSignature() {
            return Signature;
        }

        public int getTotal() {
            return Total;
        }

        public String getUserID() {
            return UserID;
        }

        public String getUserName() {
            return UserName;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public void setNo(int no) {
            No = no;
        }

        public void setPhotoUrl(String photoUrl) {
            PhotoUrl = photoUrl;
        }

        public void setSignature(String signature) {
            Signature = signature;
        }

        public void setTotal(int total) {
            Total = total;
        }

        public void setUserID(String userID) {
            UserID = userID;
        }

        public void setUserName(String userName) {
            UserName = userName;
        }

        @Override
        public String getId() {
            return null;
        }
    }
}
