/*
 * Stand-in for the Mapbox Android SDK 9.x OnMapReadyCallback (the real SDK cannot be had here).
 */
package com.mapbox.mapboxsdk.maps;

/** Called back by {@link MapView#getMapAsync} with the view's map. */
public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
