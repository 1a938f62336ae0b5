/*
 * Carries one trace record as all-string fields: ids, name, type, overall length, small thumbnail
 * URL, creation time, source, display name and mark. getId and getID both read the same ID field,
 * so the Node identity and the bean accessor always agree. Every other member reads or writes just
 * one field with no checks.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;

public class CustomTraceBean extends Node implements Serializable {

	private String ID;
	private String UserID;
	private String TraceName;
	private String Type;
	/**
	 * Length and creation time are kept as text, so any numeric or date use must parse them first,
	 * and a null or empty value reaches the reader unchanged.
	 */
	private String OverallLength;
	private String ThumbnailSmallUrl;
	private String CreateTime;
	private String Source;
	private String DisplayName;
	private String Mark;

	/**
	 * Returns ID, the same field that getID reads and setID writes, so setting it through setID
	 * also changes the Node identity.
	 */
	@Override
	public String getId() {
		return ID;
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

	public String getMark() {
		return Mark;
	}

	public String getOverallLength() {
		return OverallLength;
	}

	public String getSource() {
		return Source;
	}

	public String getThumbnailSmallUrl() {
		return ThumbnailSmallUrl;
	}

	public String getTraceName() {
		return TraceName;
	}

	public String getType() {
		return Type;
	}

	public String getUserID() {
		return UserID;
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

	public void setMark(String mark) {
		Mark = mark;
	}

	public void setOverallLength(String overallLength) {
		OverallLength = overallLength;
	}

	public void setSource(String source) {
		Source = source;
	}

	public void setThumbnailSmallUrl(String thumbnailSmallUrl) {
		ThumbnailSmallUrl = thumbnailSmallUrl;
	}

	public void setTraceName(String traceName) {
		TraceName = traceName;
	}

	public void setType(String type) {
		Type = type;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

}
