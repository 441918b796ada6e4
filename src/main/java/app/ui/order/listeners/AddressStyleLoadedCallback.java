package app.ui.order.listeners;

import android.widget.ScrollView;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.UiSettings;

import net.melronex.breakapp.ui.scenes.order.OrderAddressActivity;

/**
 * Stores the ready map in {@link OrderAddressActivity}, configures its gestures and loads the style.
 */
public final class AddressStyleLoadedCallback implements OnMapReadyCallback {

    public final OrderAddressActivity activity;
    public final ScrollView scrollView;

    public AddressStyleLoadedCallback(OrderAddressActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    /**
     * The map is stored on the activity before the style loads, so the ready callback can read
     * activity.map.
     */
    @Override
    public void onMapReady(MapboxMap map) {
        activity.map = map;
        map.getUiSettings().setCompassEnabled(false);
        MapboxMap mapboxMap = activity.map;
        UiSettings uiSettings = mapboxMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        // Loading the style triggers AddressMapReadyCallback once the style is ready.
        mapboxMap.setStyle(new Style.Builder().fromUri("mapbox://styles/example-user/YOUR_STYLE_ID"), new AddressMapReadyCallback(activity, scrollView));
    }
}
