/*
 * Describes one activity as a flat record: location IDs from country down to area, the publish,
 * registration-close, start and finish times, browse, like and registered-player counts, the
 * player limit, a status and a thumbnail. Every field, numbers and times included, is a String
 * passed through getters and setters unchanged, so parsing and validation fall to callers. Unlike
 * ActivityDetailBean it has no city or province names, collection fields, registration flag or
 * playground thumbnail. getId returns null while getID returns the ID field, so the two differ
 * here.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;

/**
 * 活动类
 */
public class ActivitiesBean extends Node implements Serializable {

    private String AreaID;
    private String BrowseCount;
    private String CityID;
    private String CountryID;
    private String Description;
    private String FinishTime;
    /**
     * The activity's own identifier; only getID exposes it, not the getId override below.
     */
    private String ID;
    private String LikeCount;
    private String Name;
    private String ParticipationNotes;
    /**
     * Kept as a String beside RegisteredPlayerCount, so telling whether an activity is full needs
     * both parsed first; no parsing is done here.
     */
    private String PlayerCountLimit;
    private String ProvinceID;
    private String PublishTime;
    /**
     * Registration closes at this time, separate from StartTime and FinishTime; the class does not
     * check how the three are ordered.
     */
    private String RegisterFinishTime;
    private String RegisteredPlayerCount;
    private String StartTime;
    private String Status;
    private String ThumbnailUrl;
    public String getAreaID(){
        return AreaID;
    }
    public String getBrowseCount(){
        return BrowseCount;
    }
    public String getCityID(){
        return CityID;
    }
    public String getCountryID(){
        return CountryID;
    }
    public String getDescription(){
        return Description;
    }
    public String getFinishTime(){
        return FinishTime;
    }
    public String getID(){
        return ID;
    }
    public String getLikeCount(){
        return LikeCount;
    }
    public String getName(){
        return Name;
    }
    public String getParticipationNotes(){
        return ParticipationNotes;
    }
    public String getPlayerCountLimit(){
        return PlayerCountLimit;
    }
    public String getProvinceID(){
        return ProvinceID;
    }
    public String getPublishTime(){
        return PublishTime;
    }
    public String getRegisterFinishTime(){
        return RegisterFinishTime;
    }
    public String getRegisteredPlayerCount(){
        return RegisteredPlayerCount;
    }
    public String getStartTime(){
        return StartTime;
    }
    public String getStatus(){
        return Status;
    }
    public String getThumbnailUrl(){
        return ThumbnailUrl;
    }
    public void setAreaID(String AreaID){
        this.AreaID = AreaID;
    }
    public void setBrowseCount(String BrowseCount){
        this.BrowseCount = BrowseCount;
    }
    public void setCityID(String CityID){
        this.CityID = CityID;
    }
    public void setCountryID(String CountryID){
        this.CountryID = CountryID;
    }
    public void setDescription(String Description){
        this.Description = Description;
    }
    public void setFinishTime(String FinishTime){
        this.FinishTime = FinishTime;
    }
    public void setID(String ID){
        this.ID = ID;
    }
    public void setLikeCount(String LikeCount){
        this.LikeCount = LikeCount;
    }
    public void setName(String Name){
        this.Name = Name;
    }
    public void setParticipationNotes(String ParticipationNotes){
        this.ParticipationNotes = ParticipationNotes;
    }
    public void setPlayerCountLimit(String PlayerCountLimit){
        this.PlayerCountLimit = PlayerCountLimit;
    }
    public void setProvinceID(String ProvinceID){
        this.ProvinceID = ProvinceID;
    }
    public void setPublishTime(String PublishTime){
        this.PublishTime = PublishTime;
    }
    public void setRegisterFinishTime(String RegisterFinishTime){
        this.RegisterFinishTime = RegisterFinishTime;
    }
    public void setRegisteredPlayerCount(String RegisteredPlayerCount){
        this.RegisteredPlayerCount = RegisteredPlayerCount;
    }
    public void setStartTime(String StartTime){
        this.StartTime = StartTime;
    }
    public void setStatus(String Status){
        this.Status = Status;
    }
    public void setThumbnailUrl(String ThumbnailUrl){
        this.ThumbnailUrl = ThumbnailUrl;
    }

    /**
     * Returns null instead of ID, so code that keys items by getId sees the same null for every
     * activity.
     */
    @Override
    public String getId() {
        return null;
    }
}
