/*
 * Represents one row of a money ranking: the rank number, the user's ID, display name and photo, a
 * money amount and a second count field. getId returns UserID, so rows are identified by user
 * rather than by rank.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;

/**
 * 排行榜（金额）
 */
public class ForbesListMoneyBean extends Node implements Serializable {
    private String DisplayName;
    /**
     * Money and Num are Strings, so sorting or summing them needs parsing; No is an int and reads
     * 0 when unset.
     */
    private String Money;
    private int No;
    private String Num;
    private String PhotoUrl;
    private String UserID;

    public String getDisplayName() {
        return DisplayName;
    }

    public String getId() {
        return this.UserID;
    }

    public String getMoney() {
        return this.Money;
    }

    public int getNo() {
        return this.No;
    }

    public String getNum() {
        return this.Num;
    }

    public String getPhotoUrl() {
        return PhotoUrl;
    }

    public String getUserID() {
        return this.UserID;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public void setMoney(String money) {
        this.Money = money;
    }

    public void setNo(int no) {
        this.No = no;
    }

    public void setNum(String num) {
        this.Num = num;
    }

    public void setPhotoUrl(String photoUrl) {
        PhotoUrl = photoUrl;
    }

    public void setUserID(String userID) {
        this.UserID = userID;
    }

}
