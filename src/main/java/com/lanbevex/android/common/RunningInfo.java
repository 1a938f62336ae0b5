/*
 * Static fields that share the current run's point lists and latest location between classes.
 */
package com.lanbevex.android.common;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * 跑步活动中，对应信息
 *
 */
public class RunningInfo {

    public static List<List<LatLng>> pointsLatLngsList;
    public static AMapLocation aMapLocation;

}
