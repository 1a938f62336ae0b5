/*
 * Carries a single nearby entry as ten string fields with paired getters and setters that copy
 * values in and out without conversion or checks. There is no constructor, so every field is null
 * until its setter runs, and getId and getID return the same ID value.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;

public class NearbyBean extends Node implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps serialized copies readable across builds as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String ID;
	private String UserID;
	private String DisplayName;
	private String Description;
	private String PhotoUrl;
	/**
	 * IsLiked and LikeCount stay strings; callers compare or parse them and must allow for null
	 * when the setter was never called.
	 */
	private String IsLiked;
	private String LikeCount;
	private String PublishTime;
	private String PictureOriginalUrl;
	private String PictureUrl;
	
	public String getDescription() {
		return Description;
	}

	public String getDisplayName() {
		return DisplayName;
	}

	public String getID() {
		return ID;
	}
	
	public String getId() {
		return ID;
	}

	public String getIsLiked() {
		return IsLiked;
	}

	public String getLikeCount() {
		return LikeCount;
	}

	public String getPhotoUrl() {
		return PhotoUrl;
	}

	public String getPictureOriginalUrl() {
		return PictureOriginalUrl;
	}

	public String getPictureUrl() {
		return PictureUrl;
	}

	public String getPublishTime() {
		return PublishTime;
	}

	public String getUserID() {
		return UserID;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public void setDisplayName(String displayName) {
		DisplayName = displayName;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public void setIsLiked(String isLiked) {
		IsLiked = isLiked;
	}

	public void setLikeCount(String likeCount) {
		LikeCount = likeCount;
	}

	public void setPhotoUrl(String photoUrl) {
		PhotoUrl = photoUrl;
	}

	public void setPictureOriginalUrl(String pictureOriginalUrl) {
		PictureOriginalUrl = pictureOriginalUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		PictureUrl = pictureUrl;
	}

	public void setPublishTime(String publishTime) {
		PublishTime = publishTime;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}
	
}
