package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;

/**
 * A single run record. No serialVersionUID is declared, so the stream version is computed from the
 * class shape. Adding or removing a field makes previously serialized instances fail to read back.
 */
public class RecordBean extends Node implements Serializable{

	/**
	 * Date is a String field. Inside this class, Date used as a qualifier resolves to this field,
	 * so java.util.Date would need its full name here.
	 */
	private String Date;
	private String RunCount;
	private String LikeCount;
	private String IsLiked;
	/**
	 * Total and the other counts are strings; parse them before any arithmetic.
	 */
	private String Total;
	private String ID;
	private String UserID;
	private String DisplayName;
	private String TraceName;
	private String CollectionTraceID;
	/**
	 * StartTime, FinishTime and TotalTime are stored separately. Nothing here derives TotalTime
	 * from the other two or keeps the three consistent.
	 */
	private String StartTime;
	private String FinishTime;
	private String TotalTime;
	private String OverallLength;
	private String SystemTraceUrl;
	private String CustomTraceID;
	private String CollectionID;
	private String ThumbnailUrl;
	private String PhotoUrl;
	/**
	 * IsFinished and IsLiked are strings rather than booleans, so compare them by content with
	 * equals.
	 */
	private String IsFinished;
	private String CityName;
	private String ProvinceName;
	
	/**
	 * @return the date
	 */
	public String getDate() {
		return Date;
	}
	/**
	 * @return the runCount
	 */
	public String getRunCount() {
		return RunCount;
	}
	/**
	 * @return the likeCount
	 */
	public String getLikeCount() {
		return LikeCount;
	}
	/**
	 * @return the isLiked
	 */
	public String getIsLiked() {
		return IsLiked;
	}
	/**
	 * @return the total
	 */
	public String getTotal() {
		return Total;
	}
	/**
	 * @return the iD
	 */
	public String getID() {
		return ID;
	}
	/**
	 * Returns the same ID field as getID.
	 */
	public String getId() {
		return ID;
	}
	/**
	 * @return the userID
	 */
	public String getUserID() {
		return UserID;
	}
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return DisplayName;
	}
	/**
	 * @return the traceName
	 */
	public String getTraceName() {
		return TraceName;
	}
	/**
	 * @return the collectionTraceID
	 */
	public String getCollectionTraceID() {
		return CollectionTraceID;
	}
	/**
	 * @return the startTime
	 */
	public String getStartTime() {
		return StartTime;
	}
	/**
	 * @return the finishTime
	 */
	public String getFinishTime() {
		return FinishTime;
	}
	/**
	 * @return the totalTime
	 */
	public String getTotalTime() {
		return TotalTime;
	}
	/**
	 * @return the overallLength
	 */
	public String getOverallLength() {
		return OverallLength;
	}
	/**
	 * @return the systemTraceUrl
	 */
	public String getSystemTraceUrl() {
		return SystemTraceUrl;
	}
	/**
	 * @return the customTraceID
	 */
	public String getCustomTraceID() {
		return CustomTraceID;
	}
	/**
	 * @return the collectionID
	 */
	public String getCollectionID() {
		return CollectionID;
	}
	/**
	 * @return the thumbnailUrl
	 */
	public String getThumbnailUrl() {
		return ThumbnailUrl;
	}
	/**
	 * @return the photoUrl
	 */
	public String getPhotoUrl() {
		return PhotoUrl;
	}
	/**
	 * @return the isFinished
	 */
	public String getIsFinished() {
		return IsFinished;
	}
	/**
	 * @return the cityName
	 */
	public String getCityName() {
		return CityName;
	}
	/**
	 * @return the provinceName
	 */
	public String getProvinceName() {
		return ProvinceName;
	}
	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.Date = date;
	}
	/**
	 * @param runCount the runCount to set
	 */
	public void setRunCount(String runCount) {
		this.RunCount = runCount;
	}
	/**
	 * @param likeCount the likeCount to set
	 */
	public void setLikeCount(String likeCount) {
		this.LikeCount = likeCount;
	}
	/**
	 * @param isLiked the isLiked to set
	 */
	public void setIsLiked(String isLiked) {
		this.IsLiked = isLiked;
	}
	/**
	 * @param total the total to set
	 */
	public void setTotal(String total) {
		this.Total = total;
	}
	/**
	 * @param iD the iD to set
	 */
	public void setID(String iD) {
		this.ID = iD;
	}
	/**
	 * @param userID the userID to set
	 */
	public void setUserID(String userID) {
		this.UserID = userID;
	}
	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.DisplayName = displayName;
	}
	/**
	 * @param traceName the traceName to set
	 */
	public void setTraceName(String traceName) {
		this.TraceName = traceName;
	}
	/**
	 * @param collectionTraceID the collectionTraceID to set
	 */
	public void setCollectionTraceID(String collectionTraceID) {
		this.CollectionTraceID = collectionTraceID;
	}
	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(String startTime) {
		this.StartTime = startTime;
	}
	/**
	 * @param finishTime the finishTime to set
	 */
	public void setFinishTime(String finishTime) {
		this.FinishTime = finishTime;
	}
	/**
	 * @param totalTime the totalTime to set
	 */
	public void setTotalTime(String totalTime) {
		this.TotalTime = totalTime;
	}
	/**
	 * @param overallLength the overallLength to set
	 */
	public void setOverallLength(String overallLength) {
		this.OverallLength = overallLength;
	}
	/**
	 * @param systemTraceUrl the systemTraceUrl to set
	 */
	public void setSystemTraceUrl(String systemTraceUrl) {
		this.SystemTraceUrl = systemTraceUrl;
	}
	/**
	 * @param customTraceID the customTraceID to set
	 */
	public void setCustomTraceID(String customTraceID) {
		this.CustomTraceID = customTraceID;
	}
	/**
	 * @param collectionID the collectionID to set
	 */
	public void setCollectionID(String collectionID) {
		this.CollectionID = collectionID;
	}
	/**
	 * @param thumbnailUrl the thumbnailUrl to set
	 */
	public void setThumbnailUrl(String thumbnailUrl) {
		this.ThumbnailUrl = thumbnailUrl;
	}
	/**
	 * @param photoUrl the photoUrl to set
	 */
	public void setPhotoUrl(String photoUrl) {
		this.PhotoUrl = photoUrl;
	}
	/**
	 * @param isFinished the isFinished to set
	 */
	public void setIsFinished(String isFinished) {
		this.IsFinished = isFinished;
	}
	/**
	 * @param cityName the cityName to set
	 */
	public void setCityName(String cityName) {
		this.CityName = cityName;
	}
	/**
	 * @param provinceName the provinceName to set
	 */
	public void setProvinceName(String provinceName) {
		this.ProvinceName = provinceName;
	}
}
