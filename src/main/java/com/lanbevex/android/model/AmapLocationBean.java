/*
 * Records one location fix from the AMap location SDK together with the seconds elapsed when it
 * was taken. The constructor copies accuracy, latitude, longitude and altitude out of the
 * AMapLocation into plain fields, and the getters read those copies, not the wrapped object. getId
 * returns null, so fixes carry no identifier through it.
 */
package com.lanbevex.android.model;

import com.amap.api.location.AMapLocation;
import com.lanbevex.android.framework.model.Node;

import java.io.Serializable;

/**
 * 地图上的坐标类
 */
public class AmapLocationBean extends Node implements Serializable {
    private AMapLocation amapLocation;
    private double altitude;//海拔高度
    private double lat;
    private double lng;
    private float locationAccuracy;
    private int totalTimeSecond;//已用时间（秒）

    /**
     * Dereferences amapLocation straight away, so a null argument throws NullPointerException
     * before any field is set.
     */
    public AmapLocationBean(AMapLocation amapLocation, int totalTimeSecond) {
        this.amapLocation = amapLocation;
        this.locationAccuracy = this.amapLocation.getAccuracy();
        this.lat = this.amapLocation.getLatitude();
        this.lng = this.amapLocation.getLongitude();
        this.altitude = this.amapLocation.getAltitude();
        this.totalTimeSecond = totalTimeSecond;
    }

    public double getAltitude() {
        return this.altitude;
    }

    public AMapLocation getAmapLocation() {
        return this.amapLocation;
    }

    public double getLat() {
        return this.lat;
    }

    public double getLng() {
        return this.lng;
    }

    public float getLocationAccuracy() {
        return this.locationAccuracy;
    }

    public int getTotalTimeSecond() {
        return this.totalTimeSecond;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * Replaces only the wrapped object; lat, lng, altitude and accuracy keep their earlier copies
     * until their own setters run.
     */
    public void setAmapLocation(AMapLocation amapLocation) {
        this.amapLocation = amapLocation;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLocationAccuracy(float locationAccuracy) {
        this.locationAccuracy = locationAccuracy;
    }

    public void setTotalTimeSecond(int totalTimeSecond) {
        this.totalTimeSecond = totalTimeSecond;
    }

    @Override
    public String getId() {
        return null;
    }
}
