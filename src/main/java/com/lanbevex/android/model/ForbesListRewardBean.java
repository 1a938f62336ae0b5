/*
 * Represents one row of a reward ranking: rank number, user ID, display name, photo and a beans
 * amount. It has the same fields and behaviour as ForbesListRunnerBeansBean, and getId returns
 * UserID so rows are keyed by user.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;

/**
 * 排行榜（奖励）
 */
public class ForbesListRewardBean extends Node implements Serializable {
    /**
     * The reward amount as a String; parse it before comparing or ordering rows.
     */
    private String Beans;
    private String DisplayName;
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
