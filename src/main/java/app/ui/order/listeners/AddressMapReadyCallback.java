package app.ui.order.listeners;

import android.widget.ScrollView;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import app.delivery.model.DeliveryAddress;
import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

/**
 * Sets up the map of {@link OrderAddressActivity} once its style is loaded.
 */
public final class AddressMapReadyCallback implements Style.OnStyleLoaded {

    public final OrderAddressActivity activity;
    public final ScrollView scrollView;

    public AddressMapReadyCallback(OrderAddressActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    /**
     * The camera starts at a fixed point at zoom 4. Both -1.0 arguments are passed through to the
     * CameraPosition constructor as they stand.
     */
    @Override
    public void onStyleLoaded(Style style) {
        LatLng center = new LatLng(41.888839, 12.496161);
        CameraPosition position = new CameraPosition(center, 4.0, -1.0, -1.0, null);
        activity.map.setCameraPosition(position);
        MapboxMap map = activity.map;
        MapUpdateCallback cameraListener = new MapUpdateCallback(activity);
        // Adds the camera listener after the first camera move above.
        map.addOnCameraMoveListener(cameraListener);
        activity.mapView.setOnTouchListener(new ScrollTouchListener(activity, scrollView));
        // An existing address recenters the map on it. Otherwise an empty DeliveryAddress is created, so
        // later code can read activity.address without a null check.
        if (activity.address != null) {
            activity.resetMapCenter(null);
        } else {
            activity.address = new DeliveryAddress();
        }
    }
}
