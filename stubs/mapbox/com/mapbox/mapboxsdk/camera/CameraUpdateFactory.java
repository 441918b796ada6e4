/*
 * Stand-in for the Mapbox Android SDK 9.x CameraUpdateFactory (the real SDK cannot be had here).
 */
package com.mapbox.mapboxsdk.camera;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;

/** Makes camera updates. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                return cameraPosition;
            }
        };
    }

    /** Moves the target, keeping zoom, tilt and bearing. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return newCameraPosition(new CameraPosition(latLng, -1, -1, -1));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        return newCameraPosition(new CameraPosition(latLng, zoom, -1, -1));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBounds(bounds, padding, padding, padding, padding);
    }

    /**
     * Fits the bounds into the map view less the padding (pixels): the largest zoom at which they
     * fit, within the map's zoom limits, centred in the padded area.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int paddingLeft,
            final int paddingTop, final int paddingRight, final int paddingBottom) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
                // Works in the current screen pixels, which are linear in Web Mercator.
                Projection projection = mapboxMap.getProjection();
                PointF size = projection.toScreenLocation(projection.getVisibleRegion().nearRight);
                PointF nw = projection.toScreenLocation(new LatLng(bounds.getLatNorth(), bounds.getLonWest()));
                PointF se = projection.toScreenLocation(new LatLng(bounds.getLatSouth(), bounds.getLonEast()));
                double width = size.x - paddingLeft - paddingRight;
                double height = size.y - paddingTop - paddingBottom;
                double current = mapboxMap.getCameraPosition().zoom;
                double zoom = current + Math.log(Math.min(width / Math.max(se.x - nw.x, 1e-9),
                        height / Math.max(se.y - nw.y, 1e-9))) / Math.log(2);
                zoom = Math.max(mapboxMap.getMinZoomLevel(), Math.min(mapboxMap.getMaxZoomLevel(),
                        Double.isNaN(zoom) ? current : zoom));
                // The bounds' centre goes to the centre of the padded area.
                double k = Math.pow(2, zoom - current);
                PointF center = new PointF((float) ((nw.x + se.x) / 2 - (paddingLeft - paddingRight) / 2.0 / k),
                        (float) ((nw.y + se.y) / 2 - (paddingTop - paddingBottom) / 2.0 / k));
                return new CameraPosition(projection.fromScreenLocation(center), zoom, -1, -1);
            }
        };
    }
}
