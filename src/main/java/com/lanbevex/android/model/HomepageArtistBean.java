/*
 * Holds one page of homepage 资深达人 entries, made up of paging counters as strings and a list of
 * inner items. Each item has an author ID and name, an ID, a number, a photo address, a signature
 * and a total. The page object returns null from getId, while each item returns its ID field.
 * Items are non-static inner classes, so each needs an enclosing HomepageArtistBean to be created.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主页--资深达人
 */
public class HomepageArtistBean extends Node implements Serializable {

    /**
     * Paging fields default to "0" and the list to an empty ArrayList, so getters on a fresh
     * object return those rather than null.
     */
    private String Count = "0";
    private String CurPage = "0";
    private String TotalPage = "0";
    private ArrayList<HomepageArtistObj> data = new ArrayList<HomepageArtistObj>();

    public String getCount() {
        return Count;
    }

    public String getCurPage() {
        return CurPage;
    }

    public ArrayList<HomepageArtistObj> getData() {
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

    public void setData(ArrayList<HomepageArtistObj> data) {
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
     * 主页--资深达人数据Item
     */
    public class HomepageArtistObj extends Node {
        private String AuthorID;
        private String AuthorName;
        private String ID;
        /**
         * No and Total are ints and read as 0 when not set, while the string fields beside them
         * read as null.
         */
        private int No;
        private String PhotoUrl;
        private String Signature;
        private int Total;


        public String getAuthorID() {
            return AuthorID;
        }

        public String getAuthorName() {
            return AuthorName;
        }

        public String getID() {
            return ID;
        }

        @Override
        public String getId() {
            // Returns the same ID field as getID, so an item without an ID set yields null here.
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

        public void setAuthorID(String authorID) {
            AuthorID = authorID;
        }

        public void setAuthorName(String authorName) {
            AuthorName = authorName;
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
    }
}
