/*
 * Holds one comment: its text, an optional audio URL, the author's user ID, display name and
 * photo, the publish time, a like count and whether it is liked. Fields are stored and returned as
 * given, all as Strings, the like count and liked flag included.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;

/**
 * 评论
 */
public class CommentBean extends Node implements Serializable {
    private String AudioUrl;
    private String Content;
    private String DisplayName;
    private String ID;
    /**
     * A String flag rather than a boolean; its true and false spellings are not defined here, so
     * compare against whatever values are loaded into it.
     */
    private String IsLiked;
    private String LikeCount;
    private String PhotoUrl;
    private String PublishTime;
    private String UserID;

    public String getAudioUrl() {
        return this.AudioUrl;
    }

    public String getContent() {
        return this.Content;
    }

    public String getDisplayName() {
        return this.DisplayName;
    }

    public String getID() {
        return this.ID;
    }

    public String getId() {
        return this.ID;
    }

    public String getIsLiked() {
        return this.IsLiked;
    }

    public String getLikeCount() {
        return this.LikeCount;
    }

    public String getPhotoUrl() {
        return this.PhotoUrl;
    }

    public String getPublishTime() {
        return this.PublishTime;
    }

    public String getUserID() {
        return this.UserID;
    }

    public void setAudioUrl(String AudioUrl) {
        this.AudioUrl = AudioUrl;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public void setDisplayName(String DisplayName) {
        this.DisplayName = DisplayName;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setIsLiked(String IsLiked) {
        this.IsLiked = IsLiked;
    }

    public void setLikeCount(String LikeCount) {
        this.LikeCount = LikeCount;
    }

    public void setPhotoUrl(String PhotoUrl) {
        this.PhotoUrl = PhotoUrl;
    }

    public void setPublishTime(String PublishTime) {
        this.PublishTime = PublishTime;
    }

    public void setUserID(String UserID) {
        this.UserID = UserID;
    }

}
