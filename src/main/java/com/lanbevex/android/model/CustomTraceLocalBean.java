/*
 * Stores one locally saved custom trace: its distance, a trace string, a user name, a creation
 * time and an ID. Instances come from one of two constructors; neither sets ID, so it stays null
 * until setID is called, and getId returns that same field.
 */
package com.lanbevex.android.model;

import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;

/**
 * 本地自定义轨迹文件结果
 */
public class CustomTraceLocalBean extends Node implements Serializable {

    private String ID;//id
    private double distance;//距离
    private String createTime;//创建时间
    private String userName;//姓名
    /**
     * The whole trace as one String; its format is not parsed or checked here.
     */
    private String traces;//轨迹

    public String getCreateTime() {
        return this.createTime;
    }

    public double getDistance() {
        return this.distance;
    }

    public String getID() {
        return this.ID;
    }

    public String getId() {
        return this.ID;
    }

    public String getTraces() {
        return this.traces;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setTraces(String traces) {
        this.traces = traces;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Leaves userName and createTime null; the four-argument form sets them when they are known.
     */
    public CustomTraceLocalBean(double distance, String traces) {
        this.distance = distance;
        this.traces = traces;
    }

    public CustomTraceLocalBean(double distance, String traces, String userName, String createTime) {
        this.distance = distance;
        this.traces = traces;
        this.userName = userName;
        this.createTime = createTime;
    }
}
