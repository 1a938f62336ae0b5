/*
 * Carries one trace's description as a flat set of string fields. These cover identifiers for the
 * trace, its category, subcategory, province and city, its name, counts of likes, records and
 * uses, its overall length, a source field and two thumbnail addresses. No field has a default, so
 * each getter returns null until its setter has run, and no value is parsed, checked or converted.
 * The class extends Node and implements Serializable.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;

/**
 * 轨迹数据
 */
public class GalleryMapTraceBean extends Node implements Serializable {

    /**
     * All fourteen fields are strings, including the numeric-looking counts and length, so a
     * caller that needs a number must parse it and handle null or non-numeric text itself.
     */
    private String CategoryID;
    private String CityID;
    private String ID;
    private String LikeCount;
    private String Name;
    private String OverallLength;
    private String ProvinceID;
    private String RecordCount;
    private String SourceFrom;
    private String SubCategoryID;
    private String ThumbnailGalleryUrl;
    private String ThumbnailUrl;
    private String UseCompleteCount;
    private String UseCount;

    public String getCategoryID() {
        return CategoryID;
    }

    public String getCityID() {
        return CityID;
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

    public String getOverallLength() {
        return OverallLength;
    }

    public String getProvinceID() {
        return ProvinceID;
    }

    public String getRecordCount() {
        return RecordCount;
    }

    public String getSourceFrom() {
        return SourceFrom;
    }

    public String getSubCategoryID() {
        return SubCategoryID;
    }

    public String getThumbnailGalleryUrl() {
        return ThumbnailGalleryUrl;
    }

    public String getThumbnailUrl() {
        return ThumbnailUrl;
    }

    public String getUseCompleteCount() {
        return UseCompleteCount;
    }

    public String getUseCount() {
        return UseCount;
    }

    public void setCategoryID(String categoryID) {
        CategoryID = categoryID;
    }

    public void setCityID(String cityID) {
        CityID = cityID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setLikeCount(String likeCount) {
        LikeCount = likeCount;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setOverallLength(String overallLength) {
        OverallLength = overallLength;
    }

    public void setProvinceID(String provinceID) {
        ProvinceID = provinceID;
    }

    public void setRecordCount(String recordCount) {
        RecordCount = recordCount;
    }

    public void setSourceFrom(String sourceFrom) {
        SourceFrom = sourceFrom;
    }

    public void setSubCategoryID(String subCategoryID) {
        SubCategoryID = subCategoryID;
    }

    public void setThumbnailGalleryUrl(String thumbnailGalleryUrl) {
        ThumbnailGalleryUrl = thumbnailGalleryUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        ThumbnailUrl = thumbnailUrl;
    }

    public void setUseCompleteCount(String useCompleteCount) {
        UseCompleteCount = useCompleteCount;
    }

    public void setUseCount(String useCount) {
        UseCount = useCount;
    }

    /**
     * Returns null instead of the ID field, so code that identifies this object through getId gets
     * no value; getID gives the stored identifier.
     */
    @Override
    public String getId() {
        return null;
    }
}
