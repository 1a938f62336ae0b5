/*
 * Holds one trading-hall listing as a Node: the seller's name and photo, a count and a price kept
 * as text, integer status and type codes, timestamps, and the IDs of the entry and its user. It is
 * Serializable, so every field here is written out with the object. Its Node identity is the same
 * ID value that getID returns.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;

public class TradingHallBean extends Node implements Serializable {

    private String Count;
    private String CreateTime;
    private String DisplayName;
    private String ID;
    private String PhotoUrl;
    private String Price;
    /**
     * Status and Type are primitive ints, so an object whose setters were never called reports 0
     * for both, not null like the String fields.
     */
    private int Status;
    private int Type;
    private String UpdateTime;
    private String UserID;

    public String getCount() {
        return Count;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public String getID() {
        return ID;
    }

    /**
     * getId and getID read the same field, so setID changes both results at once.
     */
    @Override
    public String getId() {
        return ID;
    }

    public String getPhotoUrl() {
        return PhotoUrl;
    }

    public String getPrice() {
        return Price;
    }

    public int getStatus() {
        return Status;
    }

    public int getType() {
        return Type;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public String getUserID() {
        return UserID;
    }

    public void setCount(String count) {
        Count = count;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public void setPhotoUrl(String photoUrl) {
        PhotoUrl = photoUrl;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public void setType(int type) {
        Type = type;
    }

    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

}
