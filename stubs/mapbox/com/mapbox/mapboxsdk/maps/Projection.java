/*
 * Stand-in for the Mapbox Android SDK 9.x Projection (the real SDK cannot be had here).
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

/**
 * Converts between positions and map view pixels: Web Mercator with 512-pixel tiles, the camera
 * target at the view's centre, no tilt or bearing.
 */
public class Projection {
    static final double MAX_LATITUDE = 85.051128779806604;
    private final MapboxMap map;
    private final MapView view;

    Projection(MapboxMap map, MapView view) {
        this.map = map;
        this.view = view;
    }

    /** The view pixel where the position appears. */
    public PointF toScreenLocation(LatLng location) {
        CameraPosition camera = map.getCameraPosition();
        double size = 512 * Math.pow(2, camera.zoom);
        double x = (worldX(location.getLongitude()) - worldX(camera.target.getLongitude())) * size;
        double y = (worldY(location.getLatitude()) - worldY(camera.target.getLatitude())) * size;
        return new PointF((float) (x + view.getWidth() / 2.0), (float) (y + view.getHeight() / 2.0));
    }

    /** The position shown at the view pixel. */
    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double size = 512 * Math.pow(2, camera.zoom);
        double x = worldX(camera.target.getLongitude()) + (point.x - view.getWidth() / 2.0) / size;
        double y = worldY(camera.target.getLatitude()) + (point.y - view.getHeight() / 2.0) / size;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }

    /** The positions at the view's corners. */
    public VisibleRegion getVisibleRegion() {
        float w = view.getWidth();
        float h = view.getHeight();
        LatLng farLeft = fromScreenLocation(new PointF(0, 0));
        LatLng farRight = fromScreenLocation(new PointF(w, 0));
        LatLng nearLeft = fromScreenLocation(new PointF(0, h));
        LatLng nearRight = fromScreenLocation(new PointF(w, h));
        return new VisibleRegion(farLeft, farRight, nearLeft, nearRight, LatLngBounds.from(
                farLeft.getLatitude(), farRight.getLongitude(), nearLeft.getLatitude(), farLeft.getLongitude()));
    }

    /** Longitude to the world's x, 0 to 1 from west to east. */
    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to the world's y, 0 to 1 from north to south. */
    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
