/*
 * Stand-in for the Mapbox Android SDK 9.x CameraUpdate (the real SDK cannot be had here).
 */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/** A camera change, resolved against the map's current camera and view size. */
public interface CameraUpdate {
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
