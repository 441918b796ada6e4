/*
 * Receives the ready map for the order type screen and stores it in the activity. It turns off the
 * compass and every gesture, caps the zoom, then loads the style with TypeMapReadyCallback to
 * finish setup. The map has to be stored first, because that callback reads
 * activity.mapController.
 */
package app.ui.order.listeners;

import android.widget.ScrollView;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.UiSettings;

import net.melronex.breakapp.ui.scenes.order.OrderTypeActivity;

/**
 * Stores the ready map in {@link OrderTypeActivity}, disables its gestures and loads the style.
 */
public final class TypeStyleLoadedCallback implements OnMapReadyCallback {

    public final OrderTypeActivity activity;
    public final ScrollView scrollView;

    public TypeStyleLoadedCallback(OrderTypeActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void onMapReady(MapboxMap map) {
        activity.mapController = map;
        map.getUiSettings().setCompassEnabled(false);
        MapboxMap mapboxMap = activity.mapController;
        UiSettings uiSettings = mapboxMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        // This also covers the rotate and tilt gestures, so the map accepts no user gestures at
        // all.
        uiSettings.setAllGesturesEnabled(false);
        // The map's zoom is limited to 18.0.
        mapboxMap.setMaxZoomPreference(18.0);
        mapboxMap.setStyle(new Style.Builder().fromUri("mapbox://styles/example-user/YOUR_STYLE_ID"), new TypeMapReadyCallback(activity, scrollView));
    }
}
