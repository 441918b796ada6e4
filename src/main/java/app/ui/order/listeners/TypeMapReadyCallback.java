/*
 * Finishes map setup for the order type screen after the style loads. It places the camera at a
 * fixed center and zoom, and routes map touches through MapTouchListener so the scroll view yields
 * to drags. Then it shows the address on the map.
 */
package app.ui.order.listeners;

import android.widget.ScrollView;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

import com.mapbox.mapboxsdk.maps.Style;

import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;

/**
 * Sets up the map of {@link OrderTypeActivity} once its style is loaded.
 */
public final class TypeMapReadyCallback implements Style.OnStyleLoaded {

    public final OrderTypeActivity activity;
    public final ScrollView scrollView;

    public TypeMapReadyCallback(OrderTypeActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void onStyleLoaded(Style style) {
        LatLng center = new LatLng(41.888839, 12.496161);
        CameraPosition position = new CameraPosition(center, 4.0, -1.0, -1.0, null);
        activity.mapController.setCameraPosition(position);
        activity.mapView.setOnTouchListener(new MapTouchListener(activity, scrollView));
        // Called last, once the camera and the touch listener are in place.
        activity.showAddressOnMap(null);
    }
}
