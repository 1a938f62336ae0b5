/*
 * Carries the full detail of one activity, a superset of the ActivitiesBean entry that adds city
 * and province names, a registration flag, collection ID, name and type, and a playground
 * thumbnail. All fields are Strings held as given; the only logic is in getCollectionID, which
 * substitutes a fixed ID whenever the stored one is judged empty. getId returns null, while getID
 * returns the activity ID.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;
import com.lanbevex.android.utils.StringUtils;

import java.io.Serializable;

/**
 * 活动详情
 */
public class ActivityDetailBean extends Node implements Serializable {

    private String AreaID;
    private String BrowseCount;
    /**
     * A String flag, not a boolean; its accepted values are not checked here, so callers compare
     * the text themselves.
     */
    private String CanRegister;
    private String City;
    private String CityID;
    /**
     * May be unset after loading; read it through getCollectionID, which applies the fallback,
     * rather than assuming the field holds a value.
     */
    private String CollectionID;
    private String CollectionName;
    private String CollectionType;
    private String CountryID;
    private String Description;
    private String FinishTime;
    private String ID;
    private String LikeCount;
    private String Name;
    private String ParticipationNotes;
    private String PlayerCountLimit;
    /**
     * Province and City hold names next to their ID fields; nothing here keeps a name in step with
     * its ID, so a caller changing one should change the other.
     */
    private String Province;
    private String ProvinceID;
    private String PublishTime;
    private String RegisterFinishTime;
    private String RegisteredPlayerCount;
    private String StartTime;
    /**
     * Status is text here, unlike the int Status in ActResultBean.
     */
    private String Status;
    /**
     * A second thumbnail beside ThumbnailUrl; the two are stored independently and neither falls
     * back to the other.
     */
    private String ThumbnailPlaygroundUrl;
    private String ThumbnailUrl;

    public String getAreaID() {
        return AreaID;
    }

    public String getBrowseCount() {
        return BrowseCount;
    }

    public String getCanRegister() {
        return CanRegister;
    }

    public String getCity() {
        return City;
    }

    public String getCityID() {
        return CityID;
    }

    public String getCollectionID() {
        // When StringUtils.isEmpty reports the field empty, the fixed ID is returned instead, so
        // after setCollectionID("") the getter reads back that constant, not the empty string that
        // was set.
        if (StringUtils.isEmpty(CollectionID)){
            return "7391044422202039";
        }
        return CollectionID;
    }

    public String getCollectionName() {
        return CollectionName;
    }

    public String getCollectionType() {
        return CollectionType;
    }

    public String getCountryID() {
        return CountryID;
    }

    public String getDescription() {
        return Description;
    }

    public String getFinishTime() {
        return FinishTime;
    }

    public String getID() {
        return ID;
    }

    public String getLikeCount() {
        return LikeCount;
    }

    public String getName() {
        return Name;
    }

    public String getParticipationNotes() {
        return ParticipationNotes;
    }

    public String getPlayerCountLimit() {
        return PlayerCountLimit;
    }

    public String getProvince() {
        return Province;
    }

    public String getProvinceID() {
        return ProvinceID;
    }

    public String getPublishTime() {
        return PublishTime;
    }

    public String getRegisterFinishTime() {
        return RegisterFinishTime;
    }

    public String getRegisteredPlayerCount() {
        return RegisteredPlayerCount;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getStatus() {
        return Status;
    }

    public String getThumbnailPlaygroundUrl() {
        return ThumbnailPlaygroundUrl;
    }

    public String getThumbnailUrl() {
        return ThumbnailUrl;
    }

    public void setAreaID(String AreaID) {
        this.AreaID = AreaID;
    }

    public void setBrowseCount(String BrowseCount) {
        this.BrowseCount = BrowseCount;
    }

    public void setCanRegister(String CanRegister) {
        this.CanRegister = CanRegister;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public void setCityID(String CityID) {
        this.CityID = CityID;
    }

    public void setCollectionID(String CollectionID) {
        this.CollectionID = CollectionID;
    }

    public void setCollectionName(String CollectionName) {
        this.CollectionName = CollectionName;
    }

    public void setCollectionType(String CollectionType) {
        this.CollectionType = CollectionType;
    }

    public void setCountryID(String CountryID) {
        this.CountryID = CountryID;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setFinishTime(String FinishTime) {
        this.FinishTime = FinishTime;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setLikeCount(String LikeCount) {
        this.LikeCount = LikeCount;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setParticipationNotes(String ParticipationNotes) {
        this.ParticipationNotes = ParticipationNotes;
    }

    public void setPlayerCountLimit(String PlayerCountLimit) {
        this.PlayerCountLimit = PlayerCountLimit;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }

    public void setProvinceID(String ProvinceID) {
        this.ProvinceID = ProvinceID;
    }

    public void setPublishTime(String PublishTime) {
        this.PublishTime = PublishTime;
    }

    public void setRegisterFinishTime(String RegisterFinishTime) {
        this.RegisterFinishTime = RegisterFinishTime;
    }

    public void setRegisteredPlayerCount(String RegisteredPlayerCount) {
        this.RegisteredPlayerCount = RegisteredPlayerCount;
    }

    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public void setThumbnailPlaygroundUrl(String ThumbnailPlaygroundUrl) {
        this.ThumbnailPlaygroundUrl = ThumbnailPlaygroundUrl;
    }

    public void setThumbnailUrl(String ThumbnailUrl) {
        this.ThumbnailUrl = ThumbnailUrl;
    }

    /**
     * Returns null even though ID is available, so any lookup by getId cannot tell activity
     * details apart.
     */
    @Override
    public String getId() {
        return null;
    }
}
