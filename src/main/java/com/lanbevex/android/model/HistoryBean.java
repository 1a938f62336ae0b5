/*
 * Holds a user's run history in three nested levels. The page object has paging counters and
 * running totals, it holds a list of monthly HistoryObj groups, and each month holds a list of
 * Record entries for single runs. Every value, including times, lengths and counts, is kept as a
 * string; the only exception is Traces, which is a list of strings. The outer object returns null
 * from getId, while HistoryObj returns its ID and Record returns TracesPointsID. Both inner types
 * are non-static, so each instance is created through an enclosing HistoryBean and keeps a
 * reference to it.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 跑步记录明细
 */
public class HistoryBean extends Node implements Serializable {

    /**
     * Paging and total fields start as "0", so a fresh object reports zero counts and zero totals
     * instead of null; setters may still store null or any other text.
     */
    private String Count = "0";
    private String CurPage = "0";
    private String TotalPage = "0";
    private String TotalLength = "0";
    private String MapRunNum = "0";
    private String TotalRunNum = "0";
    private String TotalTimeSecond = "0";
    /**
     * Starts empty so getDetails is non-null until setDetails replaces it; the getter hands back
     * the live list, so edits by the caller change this object.
     */
    private ArrayList<HistoryObj> Details = new ArrayList<HistoryObj>();

    public String getCount() {
        return Count;
    }

    public String getCurPage() {
        return CurPage;
    }

    public ArrayList<HistoryObj> getDetails() {
        return Details;
    }

    public String getMapRunNum() {
        return MapRunNum;
    }

    public String getTotalLength() {
        return TotalLength;
    }

    public String getTotalPage() {
        return TotalPage;
    }

    public String getTotalRunNum() {
        return TotalRunNum;
    }

    public String getTotalTimeSecond() {
        return TotalTimeSecond;
    }

    public void setCount(String count) {
        Count = count;
    }

    public void setCurPage(String curPage) {
        CurPage = curPage;
    }

    public void setDetails(ArrayList<HistoryObj> details) {
        Details = details;
    }

    public void setMapRunNum(String mapRunNum) {
        MapRunNum = mapRunNum;
    }

    public void setTotalLength(String totalLength) {
        TotalLength = totalLength;
    }

    public void setTotalPage(String totalPage) {
        TotalPage = totalPage;
    }

    public void setTotalRunNum(String totalRunNum) {
        TotalRunNum = totalRunNum;
    }

    public void setTotalTimeSecond(String totalTimeSecond) {
        TotalTimeSecond = totalTimeSecond;
    }

    @Override
    public String getId() {
        // Returns null, so the page object has no identity through getId, unlike its month and
        // record entries.
        return null;
    }

    /**
     * 跑步记录Item（按月）
     */
    public class HistoryObj extends Node {
        /**
         * Unlike Details above, Collections has no initial list, so getCollections returns null
         * until setCollections runs; callers looping over a month's runs must check for that.
         */
        private ArrayList<Record> Collections;
        private String CreateTime;
        private String ID;
        private String Month;
        /**
         * The month's own length total is held separately from the page-wide TotalLength; nothing
         * here checks that it matches the sum of its records' OverallLength values.
         */
        private String TotalLength;
        private String UserID;

        public ArrayList<Record> getCollections() {
            return Collections;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public String getID() {
            return ID;
        }

        @Override
        public String getId() {
            // Returns the same field as getID, so the month group's identity through getId is its
            // ID.
            return ID;
        }

        public String getMonth() {
            return Month;
        }

        public String getTotalLength() {
            return TotalLength;
        }

        public String getUserID() {
            return UserID;
        }

        public void setCollections(ArrayList<Record> collections) {
            Collections = collections;
        }

        public void setCreateTime(String createTime) {
            CreateTime = createTime;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public void setMonth(String month) {
            Month = month;
        }

        public void setTotalLength(String totalLength) {
            TotalLength = totalLength;
        }

        public void setUserID(String userID) {
            UserID = userID;
        }
    }




    /**
     * 单条跑步记录
     */
    public class Record extends Node {

        /**
         * Record has no initial values: every field, including the Traces list, is null until its
         * setter runs.
         */
        private String Category;
        private String CityID;
        private String CityName;
        private String Colors;
        private String CountyID;
        private String FinishTime;
        private String OverallLength;
        private String ProvinceName;
        private String Speed;
        private String Start;
        private String StartTime;
        private String StartTimeMonth;
        /**
         * Step and Steps are separate fields with separate accessors; setting one leaves the other
         * unchanged.
         */
        private String Step;
        private String Steps;
        /**
         * TotalTime and TotalTimeSecond are stored independently and nothing converts one into the
         * other, so they agree only if both are set to matching values.
         */
        private String TotalTime;
        private String TotalTimeSecond;
        private ArrayList<String> Traces;
        private String TracesPointsID;

        public String getCategory() {
            return Category;
        }

        public String getCityID() {
            return CityID;
        }

        public String getCityName() {
            return CityName;
        }

        public String getColors() {
            return Colors;
        }

        public String getCountyID() {
            return CountyID;
        }

        public String getFinishTime() {
            return FinishTime;
        }

        @Override
        public String getId() {
            // Identity through getId is TracesPointsID, because Record has no ID field of its own.
            return TracesPointsID;
        }

        public String getOverallLength() {
            return OverallLength;
        }

        public String getProvinceName() {
            return ProvinceName;
        }

        public String getSpeed() {
            return Speed;
        }

        public String getStart() {
            return Start;
        }

        public String getStartTime() {
            return StartTime;
        }

        public String getStartTimeMonth() {
            return StartTimeMonth;
        }

        public String getStep() {
            return Step;
        }

        public String getSteps() {
            return Steps;
        }

        public String getTotalTime() {
            return TotalTime;
        }

        public String getTotalTimeSecond() {
            return TotalTimeSecond;
        }

        /**
         * Returns the stored list reference, so it is null until setTraces runs and afterwards is
         * the same list the caller passed in.
         */
        public ArrayList<String> getTraces() {
            return Traces;
        }

        public String getTracesPointsID() {
            return TracesPointsID;
        }

        public void setCategory(String category) {
            Category = category;
        }

        public void setCityID(String cityID) {
            CityID = cityID;
        }

        public void setCityName(String cityName) {
            CityName = cityName;
        }

        public void setColors(String colors) {
            Colors = colors;
        }

        public void setCountyID(String countyID) {
            CountyID = countyID;
        }

        public void setFinishTime(String finishTime) {
            FinishTime = finishTime;
        }

        public void setOverallLength(String overallLength) {
            OverallLength = overallLength;
        }

        public void setProvinceName(String provinceName) {
            ProvinceName = provinceName;
        }

        public void setSpeed(String speed) {
            Speed = speed;
        }

        public void setStart(String start) {
            Start = start;
        }

        public void setStartTime(String startTime) {
            StartTime = startTime;
        }

        public void setStartTimeMonth(String startTimeMonth) {
            StartTimeMonth = startTimeMonth;
        }

        public void setStep(String step) {
            Step = step;
        }

        public void setSteps(String steps) {
            Steps = steps;
        }

        public void setTotalTime(String totalTime) {
            TotalTime = totalTime;
        }

        public void setTotalTimeSecond(String totalTimeSecond) {
            TotalTimeSecond = totalTimeSecond;
        }

        public void setTraces(ArrayList<String> traces) {
            Traces = traces;
        }

        public void setTracesPointsID(String tracesPointsID) {
            TracesPointsID = tracesPointsID;
        }
    }

}
