/*
 * Holds one record row of nine string fields, among them an author ID, a position No, a total and
 * trace details, with getters and setters that pass values through unchanged. No constructor sets
 * defaults, so each field is null until assigned.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;

public class RecordPopularArtistBean extends Node implements Serializable {
	
	private String AuthorID;
	private String ID;
	/**
	 * No, Total and OverallLength are strings; parse them before ordering or summing, since plain
	 * text order puts "10" before "9".
	 */
	private String No;
	private String StartTime;
	private String Total;
	private String CreateTime;
	private String TraceName;
	private String OverallLength;
	private String CollectionID;
	
	public String getAuthorID() {
		return AuthorID;
	}
	public String getCollectionID() {
		return CollectionID;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public String getID() {
		return ID;
	}
	/**
	 * Returns the ID field, matching getID.
	 */
	public String getId() {
		return ID;
	}
	public String getNo() {
		return No;
	}
	public String getOverallLength() {
		return OverallLength;
	}
	public String getStartTime() {
		return StartTime;
	}
	public String getTotal() {
		return Total;
	}
	public String getTraceName() {
		return TraceName;
	}
	
	public void setAuthorID(String authorID) {
		AuthorID = authorID;
	}
	public void setCollectionID(String collectionID) {
		CollectionID = collectionID;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public void setNo(String no) {
		No = no;
	}
	public void setOverallLength(String overallLength) {
		OverallLength = overallLength;
	}
	public void setStartTime(String startTime) {
		StartTime = startTime;
	}
	public void setTotal(String total) {
		Total = total;
	}
	public void setTraceName(String traceName) {
		TraceName = traceName;
	}
	
}
