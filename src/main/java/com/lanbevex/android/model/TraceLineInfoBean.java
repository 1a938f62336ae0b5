/*
 * Holds one route entry as text values: a description of the route (TraceLineInfo), one
 * highlighted comment (BestComment) and one highlighted run record (BestRecord), plus top-level
 * browse, like and use counts. The three nested classes are non-static inner classes, so each
 * instance is tied to an enclosing TraceLineInfoBean, and creating one with new needs that outer
 * object. Data enters only through the setters and leaves through the getters. No method checks,
 * parses or copies a value, so numbers, times and flags come back exactly as the strings that were
 * set. Each of the three object fields stays null until it is set.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

/**
 * Extends Node, so it must supply getId. The override at the end shows which identity this object
 * reports.
 */
public class TraceLineInfoBean extends Node {

    /**
     * Describes the route itself. Its LikeCount and UseCount are separate from the outer fields of
     * the same names, and setting one never changes the other.
     */
    public class TraceLineInfo {

        /**
         * Every field is a String, including counts such as LikeCount and lengths such as
         * OverallLength. A caller doing arithmetic must parse the text and handle null, which each
         * field holds until its setter runs.
         */
        private String CreateTime;
        private String EstimateTime;
        private String ID;
        private String LikeCount;
        private String LineInfoDetails;
        private String LineInfoSummary;
        private String Name;
        private String OverallLength;
        private String SourceFrom;
        private String SupplyInfoSummary;
        private String SupplyInfoWC;
        private String SupplyInfoWater;
        private String ThumbnailDetailUrl;
        private String TrafficInfoDetails;
        private String TrafficInfoSummary;
        /**
         * UseAudioNavigation is also text rather than a boolean, and no method here turns it into
         * true or false.
         */
        private String UseAudioNavigation;
        private String UseCount;

        public String getCreateTime() {
            return CreateTime;
        }

        public String getEstimateTime() {
            return EstimateTime;
        }

        public String getID() {
            return ID;
        }

        public String getLikeCount() {
            return LikeCount;
        }

        public String getLineInfoDetails() {
            return LineInfoDetails;
        }

        public String getLineInfoSummary() {
            return LineInfoSummary;
        }

        public String getName() {
            return Name;
        }

        public String getOverallLength() {
            return OverallLength;
        }

        public String getSourceFrom() {
            return SourceFrom;
        }

        public String getSupplyInfoSummary() {
            return SupplyInfoSummary;
        }

        public String getSupplyInfoWC() {
            return SupplyInfoWC;
        }

        public String getSupplyInfoWater() {
            return SupplyInfoWater;
        }

        public String getThumbnailDetailUrl() {
            return ThumbnailDetailUrl;
        }

        public String getTrafficInfoDetails() {
            return TrafficInfoDetails;
        }

        public String getTrafficInfoSummary() {
            return TrafficInfoSummary;
        }

        public String getUseAudioNavigation() {
            return UseAudioNavigation;
        }

        public String getUseCount() {
            return UseCount;
        }

        public void setCreateTime(String createTime) {
            CreateTime = createTime;
        }

        public void setEstimateTime(String estimateTime) {
            EstimateTime = estimateTime;
        }

        public void setID(String iD) {
            ID = iD;
        }

        public void setLikeCount(String likeCount) {
            LikeCount = likeCount;
        }

        public void setLineInfoDetails(String lineInfoDetails) {
            LineInfoDetails = lineInfoDetails;
        }

        public void setLineInfoSummary(String lineInfoSummary) {
            LineInfoSummary = lineInfoSummary;
        }

        public void setName(String name) {
            Name = name;
        }

        public void setOverallLength(String overallLength) {
            OverallLength = overallLength;
        }

        public void setSourceFrom(String sourceFrom) {
            SourceFrom = sourceFrom;
        }

        public void setSupplyInfoSummary(String supplyInfoSummary) {
            SupplyInfoSummary = supplyInfoSummary;
        }

        public void setSupplyInfoWC(String supplyInfoWC) {
            SupplyInfoWC = supplyInfoWC;
        }

        public void setSupplyInfoWater(String supplyInfoWater) {
            SupplyInfoWater = supplyInfoWater;
        }

        public void setThumbnailDetailUrl(String thumbnailDetailUrl) {
            ThumbnailDetailUrl = thumbnailDetailUrl;
        }

        public void setTrafficInfoDetails(String trafficInfoDetails) {
            TrafficInfoDetails = trafficInfoDetails;
        }

        public void setTrafficInfoSummary(String trafficInfoSummary) {
            TrafficInfoSummary = trafficInfoSummary;
        }

        public void setUseAudioNavigation(String useAudioNavigation) {
            UseAudioNavigation = useAudioNavigation;
        }

        public void setUseCount(String useCount) {
            UseCount = useCount;
        }

    }

    /**
     * One comment attached to the route. The outer object holds at most one, in its BestComment
     * field.
     */
    public class BestComment {

        private String AudioUrl;
        private String Content;
        private String DisplayName;
        /**
         * This LikeCount belongs to the comment alone and is independent of the route-level and
         * record-level counts.
         */
        private String LikeCount;
        private String PhotoUrl;
        private String PublishTime;
        private String UserID;

        public String getAudioUrl() {
            return AudioUrl;
        }

        public String getContent() {
            return Content;
        }

        public String getDisplayName() {
            return DisplayName;
        }

        public String getLikeCount() {
            return LikeCount;
        }

        public String getPhotoUrl() {
            return PhotoUrl;
        }

        public String getPublishTime() {
            return PublishTime;
        }

        public String getUserID() {
            return UserID;
        }

        public void setAudioUrl(String audioUrl) {
            AudioUrl = audioUrl;
        }

        public void setContent(String content) {
            Content = content;
        }

        public void setDisplayName(String displayName) {
            DisplayName = displayName;
        }

        public void setLikeCount(String likeCount) {
            LikeCount = likeCount;
        }

        public void setPhotoUrl(String photoUrl) {
            PhotoUrl = photoUrl;
        }

        public void setPublishTime(String publishTime) {
            PublishTime = publishTime;
        }

        public void setUserID(String userID) {
            UserID = userID;
        }

    }

    /**
     * One run record attached to the route, held by the outer BestRecord field.
     */
    public class BestRecord {

        private String CollectionID;
        private String CollectionTraceID;
        private String CustomTraceID;
        private String DisplayName;
        /**
         * StartTime, FinishTime and TotalTime are three independent strings. Nothing here derives
         * TotalTime from the other two or checks that the three agree.
         */
        private String FinishTime;
        private String LikeCount;
        /**
         * This OverallLength belongs to the record and may differ from the OverallLength in
         * TraceLineInfo, since the two are never linked.
         */
        private String OverallLength;
        private String PhotoUrl;
        private String StartTime;
        private String TotalTime;
        private String UserID;

        public String getCollectionID() {
            return CollectionID;
        }

        public String getCollectionTraceID() {
            return CollectionTraceID;
        }

        public String getCustomTraceID() {
            return CustomTraceID;
        }

        public String getDisplayName() {
            return DisplayName;
        }

        public String getFinishTime() {
            return FinishTime;
        }

        public String getLikeCount() {
            return LikeCount;
        }

        public String getOverallLength() {
            return OverallLength;
        }

        public String getPhotoUrl() {
            return PhotoUrl;
        }

        public String getStartTime() {
            return StartTime;
        }

        public String getTotalTime() {
            return TotalTime;
        }

        public String getUserID() {
            return UserID;
        }

        public void setCollectionID(String collectionID) {
            CollectionID = collectionID;
        }

        public void setCollectionTraceID(String collectionTraceID) {
            CollectionTraceID = collectionTraceID;
        }

        public void setCustomTraceID(String customTraceID) {
            CustomTraceID = customTraceID;
        }

        public void setDisplayName(String displayName) {
            DisplayName = displayName;
        }

        public void setFinishTime(String finishTime) {
            FinishTime = finishTime;
        }

        public void setLikeCount(String likeCount) {
            LikeCount = likeCount;
        }

        public void setOverallLength(String overallLength) {
            OverallLength = overallLength;
        }

        public void setPhotoUrl(String photoUrl) {
            PhotoUrl = photoUrl;
        }

        public void setStartTime(String startTime) {
            StartTime = startTime;
        }

        public void setTotalTime(String totalTime) {
            TotalTime = totalTime;
        }

        public void setUserID(String userID) {
            UserID = userID;
        }

    }

    /**
     * Each object field shares its name with its type. Where an expression is expected the name
     * means the field, and where a type is expected it means the nested class, so these
     * declarations compile and the getters return the fields.
     */
    private BestComment BestComment;
    private BestRecord BestRecord;
    /**
     * Route-level counters kept as text, separate from the same-named fields inside TraceLineInfo.
     */
    private String BrowseCount;
    private String LikeCount;
    private TraceLineInfo TraceLineInfo;
    private String UseCount;

    /**
     * Returns the stored object itself rather than a copy, so changes made through it show in this
     * bean.
     */
    public BestComment getBestComment() {
        return BestComment;
    }

    public BestRecord getBestRecord() {
        return BestRecord;
    }

    public String getBrowseCount() {
        return BrowseCount;
    }

    public String getLikeCount() {
        return LikeCount;
    }

    public TraceLineInfo getTraceLineInfo() {
        return TraceLineInfo;
    }

    public String getUseCount() {
        return UseCount;
    }

    public void setBestComment(BestComment bestComment) {
        BestComment = bestComment;
    }

    public void setBestRecord(BestRecord bestRecord) {
        BestRecord = bestRecord;
    }

    public void setBrowseCount(String browseCount) {
        BrowseCount = browseCount;
    }

    public void setLikeCount(String likeCount) {
        LikeCount = likeCount;
    }

    public void setTraceLineInfo(TraceLineInfo traceLineInfo) {
        TraceLineInfo = traceLineInfo;
    }

    public void setUseCount(String useCount) {
        UseCount = useCount;
    }

    /**
     * Reports null as the Node identity. The route's ID can only be read as
     * getTraceLineInfo().getID(), which throws NullPointerException if TraceLineInfo was never
     * set.
     */
    @Override
    public String getId() {
        return null;
    }

}
