/*
 * Lazily creates one MapView for the whole process using double-checked locking on syncLock; the
 * volatile field makes the fully built instance visible to other threads. The Context of the first
 * call builds the view, and contexts passed later are ignored.
 */
package com.lanbevex.android.utils;

import android.content.Context;

import com.amap.api.maps.MapView;

public class MapViewUtils {
    private static final Object syncLock = new Object();

    private static volatile MapViewUtils instance = null;

    private MapView mapView = null;

    private MapViewUtils(Context context) {
        mapView = new MapView(context);
    }

    public static MapViewUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (syncLock) {
                if (instance == null) {
                    instance = new MapViewUtils(context);
                }
            }
        }
        return instance;
    }

    public MapView getMapView() {
        return mapView;
    }


}
