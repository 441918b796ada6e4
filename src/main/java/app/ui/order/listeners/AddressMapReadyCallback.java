package app.ui.order.listeners;

import android.widget.ScrollView;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

import app.consumer.model.Address;
import c.c.b.r.f0;
import c.c.b.r.w;
import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

/**
 * Sets up the map of {@link OrderAddressActivity} once its style is loaded.
 */
public final class AddressMapReadyCallback implements f0.c_2 {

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
    public void a(f0 style) {
        LatLng lng = new LatLng(41.888839, 12.496161);
        CameraPosition position = new CameraPosition(lng, 4.0, -1.0, -1.0, null);
        activity.mapboxMap.h(position);
        w map = activity.mapboxMap;
        AddressCameraListener cameraListener = new AddressCameraListener(activity);
        // Adds the camera listener straight to the map's listener list, after the first camera
        // move above.
        map.e.f.add(cameraListener);
        activity.mapView.setOnTouchListener(new AddressMapTouchListener(activity, scrollView));
        // An existing address recenters the map on it. Otherwise an empty Address is created, so
        // later code can read activity.address without a null check.
        if (activity.address != null) {
            activity.resetMapCenter(null);
        } else {
            activity.address = new Address();
        }
    }
}
