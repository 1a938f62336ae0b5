/*
 * Maps a screen point linearly onto a latitude and longitude, so points a finger draws on the map
 * become coordinates near one place.
 */
package com.lanbevex.android;

import android.graphics.Point;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the AMap renderer's projection, which has no drawn map under Robolectric (it
 * answers (0,0) for every point): the screen shows the map around (39.9, 116.4) at about 1.8 m a
 * pixel, so a finger drawing on the map draws a shape there. Registered for every test (and the
 * launcher) in robolectric.properties.
 */
@Implements(value = Projection.class, isInAndroidSdk = false)
public class MapProjection {
    @Implementation
    protected LatLng fromScreenLocation(Point p) {
        // Screen y runs south and x east; (0, 0) gives (39.9, 116.4) and (100, 100) gives
        // (39.89835, 116.40215).
        return new LatLng(39.9 - p.y * 0.0000165, 116.4 + p.x * 0.0000215);
    }
}
