/*
 * Represents one ranking row: rank number, user ID, display name, photo and a beans amount. Its
 * fields match ForbesListRewardBean exactly, and getId likewise returns UserID, so the same user
 * gives the same key in both lists.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;

/**
 * 跑者之星
 */
public class ForbesListRunnerBeansBean extends Node implements Serializable {
    private String Beans;
    private String DisplayName;
    /**
     * An int rank, 0 when never set; this class does not enforce any ordering of rows.
     */
    private int No;
    private String PhotoUrl;
    private String UserID;

    public String getBeans() {
        return this.Beans;
    }

    public String getDisplayName() {
        return this.DisplayName;
    }

    public String getId() {
        return this.UserID;
    }

    public int getNo() {
        return this.No;
    }

    public String getPhotoUrl() {
        return this.PhotoUrl;
    }

    public String getUserID() {
        return this.UserID;
    }

    public void setBeans(String beans) {
        this.Beans = beans;
    }

    public void setDisplayName(String displayName) {
        this.DisplayName = displayName;
    }

    public void setNo(int no) {
        this.No = no;
    }

    public void setPhotoUrl(String photoUrl) {
        this.PhotoUrl = photoUrl;
    }

    public void setUserID(String userID) {
        this.UserID = userID;
    }

}
